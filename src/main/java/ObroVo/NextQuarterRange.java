package ObroVo;

// NEXT_QUARTER date literal: the quarter after this one, from its first day to the first day of the quarter after it.
class NextQuarterRange extends FilterOperator
{
    public NextQuarterRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "NEXT_QUARTER";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        return toParameter(quarterStart(3));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        return toParameter(quarterStart(6));
    }
}
