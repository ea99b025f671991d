package ObroVo;

/**
 * The base of the adapters that expose a result of rows R, columns C and cursor K for its owner.
 */
abstract class ResultAdapterBase<R, C, K> {
    protected final ResultSource owner;

    protected ResultAdapterBase(ResultSource owner) {
        this.owner = owner;
    }

    public ResultSource getOwner() {
        return owner;
    }
}
