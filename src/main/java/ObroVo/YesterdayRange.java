package ObroVo;

// YESTERDAY date literal: yesterday, from its midnight to the midnight of today.
class YesterdayRange extends FilterOperator
{
    public YesterdayRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "YESTERDAY";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        return toParameter(dayFromToday(-1));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        return toParameter(dayFromToday(0));
    }
}
