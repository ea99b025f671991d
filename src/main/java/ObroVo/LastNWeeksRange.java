package ObroVo;

// LAST_N_WEEKS date literal: the n weeks before this week, up to the Sunday that starts this week.
class LastNWeeksRange extends FilterOperator
{
    public LastNWeeksRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "LAST_N_WEEKS";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        return toParameter(weekStart(-7 * count));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        return toParameter(weekStart(0));
    }
}
