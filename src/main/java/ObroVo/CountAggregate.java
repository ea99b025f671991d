package ObroVo;

class CountAggregate extends AggregateFunction
{
    public CountAggregate(boolean distinct)
    {
        super("COUNT", 4, distinct);
    }

    @Override
    public Object compute(SessionHolder sessionHolder, Object[] primaryKeyValues) throws Exception
    {
        return 1;
    }
}
