/*
 * Receives trace events keyed by category. Some methods take a log level, others add ids, stages,
 * event names, counts or exception text. flush is the only method without arguments.
 */
package ObroVo;

/**
 * The listener interface for receiving trace events.
 */
public interface TraceListener
{
    void logStatus(int logLevel, String category);

    void logDetailed(int logLevel, String category, int id, String source, String eventName, String eventStage, String key, int id2);

    void logPair(String category, String id);

    void logEventWithDetail(String category, String id, String eventName);

    void logWarning(String category, String id, String eventName);

    void logError(String category, String id, String source, String eventName);

    void logMessage(String category);

    void flush();

    void logCount(String category, String stage, int amount, String id);

    void logCountWarning(String category, String stage, int amount, String id);

    void logInfo(String category, String stage, String id);

    void logFailure(String category, String stage, String eventName, String exception);
}
