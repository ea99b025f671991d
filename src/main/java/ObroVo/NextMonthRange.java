package ObroVo;

// NEXT_MONTH date literal: the month after this one, from its first day to the first day of the month after it.
class NextMonthRange extends FilterOperator
{
    public NextMonthRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "NEXT_MONTH";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        return toParameter(monthStart(1));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        return toParameter(monthStart(2));
    }
}
