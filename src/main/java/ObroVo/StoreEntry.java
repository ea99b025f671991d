package ObroVo;

/**
 * An entry (key and value) of a result store.
 */
interface StoreEntry {
}
