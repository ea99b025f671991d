package ObroVo;

/**
 * A cache of rows.
 */
interface RowCache {
}
