package ObroVo;

/**
 * A result of a statement that can return more than one result: nextResultSet moves on to the
 * next one; it tells whether it reads values of other rows than the current one (a row source)
 * and where its cursor is: before the first row or past the last one.
 */
public interface RecordIterator {
    boolean nextResultSet() throws Exception;

    boolean isRowSource();

    boolean isAtEnd() throws Exception;

    boolean isBeforeStart();
}
