package ObroVo;

// NEXT_N_DAYS date literal: the n days after today, from the midnight of tomorrow.
class NextNDaysRange extends FilterOperator
{
    public NextNDaysRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "NEXT_N_DAYS";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        return toParameter(dayFromToday(1));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        return toParameter(dayFromToday(1 + count));
    }
}
