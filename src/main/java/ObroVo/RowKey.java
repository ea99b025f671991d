package ObroVo;

/**
 * The key of a row in a row cache.
 */
interface RowKey {
}
