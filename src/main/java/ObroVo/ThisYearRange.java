package ObroVo;

// THIS_YEAR date literal: this year, from January 1 to January 1 of the next year.
class ThisYearRange extends FilterOperator
{
    public ThisYearRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "THIS_YEAR";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        return toParameter(yearStart(0));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        return toParameter(yearStart(1));
    }
}
