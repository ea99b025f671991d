package ObroVo;

/**
 * How a part of a query plan is executed: the most rows it reads and whether its rows are read as
 * they come (streamed) rather than all at once.
 */
public class ExecutionOptions {
    private final int maxRows;
    private final boolean streaming;

    public ExecutionOptions(int maxRows, boolean streaming) {
        this.maxRows = maxRows;
        this.streaming = streaming;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public boolean isStreaming() {
        return streaming;
    }
}
