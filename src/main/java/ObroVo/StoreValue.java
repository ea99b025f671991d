package ObroVo;

/**
 * The value of an entry in a result store.
 */
interface StoreValue {
}
