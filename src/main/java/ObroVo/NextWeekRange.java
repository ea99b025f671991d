package ObroVo;

// NEXT_WEEK date literal: the week after this one, Sunday to Sunday.
class NextWeekRange extends FilterOperator
{
    public NextWeekRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "NEXT_WEEK";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        return toParameter(weekStart(7));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        return toParameter(weekStart(14));
    }
}
