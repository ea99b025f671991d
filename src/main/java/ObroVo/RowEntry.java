package ObroVo;

/**
 * An entry of a row cache.
 */
interface RowEntry {
}
