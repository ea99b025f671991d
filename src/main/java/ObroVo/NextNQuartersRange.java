package ObroVo;

// NEXT_N_QUARTERS date literal: the n quarters after this one, from the first day of the next quarter.
class NextNQuartersRange extends FilterOperator
{
    public NextNQuartersRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "NEXT_N_QUARTERS";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        return toParameter(quarterStart(3));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        return toParameter(quarterStart(3 + 3 * count));
    }
}
