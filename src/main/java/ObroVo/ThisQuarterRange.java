package ObroVo;

// THIS_QUARTER date literal: this quarter, from its first day to the first day of the next quarter.
class ThisQuarterRange extends FilterOperator
{
    public ThisQuarterRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "THIS_QUARTER";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        return toParameter(quarterStart(0));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        return toParameter(quarterStart(3));
    }
}
