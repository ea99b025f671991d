package ObroVo;

/**
 * The query options with their default values; copy gives options of its own with the same fetch
 * size.
 */
public class DefaultQueryOptions extends QueryOptions {
    @Override
    public QueryOptions copy() {
        DefaultQueryOptions copy = new DefaultQueryOptions();
        copy.setFetchSize(getFetchSize());
        return copy;
    }
}
