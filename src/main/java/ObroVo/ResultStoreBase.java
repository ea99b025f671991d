package ObroVo;

/**
 * The base of a store of results with keys K, values V and entries E, bound to its context.
 */
abstract class ResultStoreBase<K, V, E>
{
    protected final StoreContext context;

    protected ResultStoreBase(StoreContext context)
    {
        this.context = context;
    }

    public StoreContext getContext()
    {
        return context;
    }
}
