package ObroVo;

/**
 * A command statement whose operations a PendingCommand queues and runs later.
 */
interface CommandStatement {

  /**
   * Cancels the running command of the given connection.
   */
  void cancel(int connectionId);

  /**
   * Compiles the query with its parameter bindings, and runs it on the connection when exec is
   * true; procName names the procedure to run.
   */
  void compile(String query, String bindings, boolean exec, long conn, String procName);

  /**
   * Sends data for the given connection; packetId is used for batching.
   */
  void sendData(int connectionId, long packetId, byte[] data);

  /**
   * Closes the statement of the given connection.
   */
  void close(int connectionId);
}
