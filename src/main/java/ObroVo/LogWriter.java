package ObroVo;

/**
 * Writes the messages of a running script to its log: the id of the run, the level ("info",
 * "warning" or "error") and the message.
 */
public interface LogWriter {
    void write(String runId, String level, String message);
}
