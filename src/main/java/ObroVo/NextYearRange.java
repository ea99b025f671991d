package ObroVo;

// NEXT_YEAR date literal: the next year, from its January 1 to January 1 of the year after it.
class NextYearRange extends FilterOperator
{
    public NextYearRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "NEXT_YEAR";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        return toParameter(yearStart(1));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        return toParameter(yearStart(2));
    }
}
