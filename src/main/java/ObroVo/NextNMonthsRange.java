package ObroVo;

// NEXT_N_MONTHS date literal: the n months after this one, from the first day of the next month.
class NextNMonthsRange extends FilterOperator
{
    public NextNMonthsRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "NEXT_N_MONTHS";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        return toParameter(monthStart(1));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        return toParameter(monthStart(1 + count));
    }
}
