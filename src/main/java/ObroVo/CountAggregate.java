/*
 * COUNT aggregate, optionally distinct, whose evaluate yields 1 on every call whatever the key
 * values.
 */
package ObroVo;

class CountAggregate extends AbstractFlagOption
{
    public CountAggregate(boolean distinct)
    {
        super("COUNT", 4, distinct);
    }

    @Override
    public Object evaluate(SessionHolder sessionHolder, Object[] primaryKeyValues) throws Exception
    {
        return 1;
    }
}
