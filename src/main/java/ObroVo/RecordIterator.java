package ObroVo;

/**
 * A result that tells where its cursor is: before the first row or past the last one.
 */
public interface RecordIterator {
    boolean isAtEnd() throws Exception;

    boolean isBeforeStart();
}
