package ObroVo;

// LAST_QUARTER date literal: the quarter before this one, up to the first day of this quarter.
class LastQuarterRange extends FilterOperator
{
    public LastQuarterRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "LAST_QUARTER";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        return toParameter(quarterStart(-3));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        return toParameter(quarterStart(0));
    }
}
