package ObroVo;

/**
 * Receives the value, progress and log traffic of a component: the value text it reads or
 * writes (setValue/getValue/appendValue), progress events that ask a handler to supply or take
 * data (reportProgress, when reading from or writing to progress events is on), and log lines.
 */
interface ValueListener {
    boolean isReadFromProgressEvent();

    boolean isWriteToProgressEvent();

    boolean getIgnoreWarnings();

    void setIgnoreWarnings(boolean ignore);

    boolean isLogEnabled();

    void setLogEnabled(boolean enabled);

    int getLogLevel();

    void log(String text, int level);

    void reportProgress(int index, int direction, boolean[] done);

    void setValue(String value);

    String getValue();

    void appendValue(String value);
}
