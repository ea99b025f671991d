package ObroVo;

// NEXT_90_DAYS date literal: the 90 days after today, from the midnight of tomorrow.
class Next90DaysRange extends FilterOperator
{
    public Next90DaysRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "NEXT_90_DAYS";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        return toParameter(dayFromToday(1));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        return toParameter(dayFromToday(91));
    }
}
