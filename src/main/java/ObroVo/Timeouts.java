package ObroVo;

/**
 * The timeouts of the query engine, in seconds.
 */
public final class Timeouts {
    /**
     * How long the engine waits for the first rows of a pushed query.
     */
    public static final int DEFAULT = 60;

    private Timeouts() {
    }
}
