package ObroVo;

// NEXT_N_WEEKS date literal: the n weeks after this week, from the Sunday that starts the next week.
class NextNWeeksRange extends FilterOperator
{
    public NextNWeeksRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "NEXT_N_WEEKS";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        return toParameter(weekStart(7));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        return toParameter(weekStart(7 + 7 * count));
    }
}
