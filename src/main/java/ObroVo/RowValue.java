package ObroVo;

/**
 * The value of a row cache entry.
 */
interface RowValue {
}
