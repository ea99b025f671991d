package ObroVo;

/**
 * Common type of the nodes of the SQL model (expressions, conditions, table references), so
 * that generic helpers such as Scorer can take any of them.
 */
public interface SecurityMarker {
}
