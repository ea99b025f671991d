package ObroVo;

/**
 * A result that reads its rows from the source in fetches: fetch reads up to the given number of
 * rows (-1 for all) and tells whether it read any, getFetchedCount is the number the last fetch
 * read, await waits up to the timeout (in seconds) for the first rows.
 */
public interface FetchableResult {
    boolean fetch(int rows) throws Exception;

    int getFetchedCount() throws Exception;

    boolean isOpen() throws Exception;

    boolean await(int timeout) throws Exception;
}
