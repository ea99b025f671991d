package ObroVo;

/**
 * A view of a store of results.
 */
interface ResultStoreView {
}
