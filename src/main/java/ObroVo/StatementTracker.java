package ObroVo;

/**
 * Keeps track of the statements that an ExecModel runs: check is called before a statement starts
 * and fails once the running statement was cancelled; enter and exit count the executables of a
 * decomposed query that are open at a time, so that a query which keeps decomposing into itself
 * stops with an error instead of running forever; release ends the statement.
 */
public class StatementTracker {
    /**
     * The most executables that may be open at a time.
     */
    public static final int MAX_DEPTH = 64;

    private boolean cancelled;
    private int depth;

    /**
     * Fails when the statement was cancelled.
     */
    public synchronized void check() throws Exception {
        if (cancelled) {
            throw new Exception("The statement was cancelled.");
        }
    }

    /**
     * Marks the running statement as cancelled; its next check fails.
     */
    public synchronized void cancel() {
        cancelled = true;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Counts an executable that opens; fails when too many are open.
     */
    public synchronized void enter() throws Exception {
        check();
        if (depth >= MAX_DEPTH) {
            throw new Exception("The query is nested too deeply to be executed (more than " + MAX_DEPTH + " levels).");
        }
        depth++;
    }

    /**
     * Counts an executable that is done.
     */
    public synchronized void exit() {
        if (depth > 0) {
            depth--;
        }
    }

    /**
     * Ends the statement: the cancel mark and the open count are cleared.
     */
    public synchronized void release() {
        cancelled = false;
        depth = 0;
    }
}
