/*
 * CacheAdapterBase bound to row keys, entries and values, and exposed as a RowCache.
 */
package ObroVo;

class RowCacheAdapter extends CacheAdapterBase<
    RowKey, RowEntry, RowValue> implements RowCache
{
    public RowCacheAdapter(ServiceContext context)
    {
        super(context);
    }
}
