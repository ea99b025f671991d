package ObroVo;

public interface LogSink {

    void onStatus(final int statusEvent, final String text);

    void onMessage(final String message);

    void onRecord(final long record, final int recordFields,
            final int recordDeleteOperation, final boolean[] fieldIsDelete);

    /** A debug message at the level, with the data it is about. */
    void logDebug(final int level, final String message, final String data);

    /** An informational message at the level. */
    void logInfo(final int level, final String message);

    /** A message that is always logged. */
    void logMessage(final String message);

}
