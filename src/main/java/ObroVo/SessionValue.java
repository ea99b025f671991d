package ObroVo;

/**
 * A value that a query context keeps under a name for the queries run in it (such as the cached
 * result of a table).
 */
public interface SessionValue {
}
