package ObroVo;

// TOMORROW date literal: tomorrow, from its midnight to the midnight after it.
class TomorrowRange extends FilterOperator
{
    public TomorrowRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "TOMORROW";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        return toParameter(dayFromToday(1));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        return toParameter(dayFromToday(2));
    }
}
