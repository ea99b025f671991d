package ObroVo;

/**
 * The base of a cache of rows with keys K, entries E and values V, bound to its service context.
 */
abstract class CacheAdapterBase<K, E, V>
{
    protected final ServiceContext context;

    protected CacheAdapterBase(ServiceContext context)
    {
        this.context = context;
    }

    public ServiceContext getContext()
    {
        return context;
    }
}
