package ObroVo;

/**
 * One source of a decomposed query, ready to run: a table scan or a sub-query. open runs it and
 * returns its rows.
 */
public interface ExecutionResult {
    /**
     * Runs the source; the caller closes the returned result.
     */
    ColumnAlterSpec open() throws Exception;

    /**
     * The join by which the source enters the query (NONE for the first source).
     */
    JoinType getJoinType();

    /**
     * True when only distinct rows of the source are needed.
     */
    boolean isDistinct();
}
