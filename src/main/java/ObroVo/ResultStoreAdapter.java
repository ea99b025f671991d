package ObroVo;

/**
 * Fixes the result store base to the store key, value and entry types and exposes it as a result
 * store view.
 */
class ResultStoreAdapter
    extends ResultStoreBase<StoreKey, StoreValue, StoreEntry>
    implements ResultStoreView
{
    public ResultStoreAdapter(StoreContext context)
    {
        super(context);
    }
}
