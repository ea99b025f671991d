package ObroVo;

/**
 * The key of an entry in a result store.
 */
interface StoreKey {
}
