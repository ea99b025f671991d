package ObroVo;

/**
 * Class used to hold and execute a single pending operation on a command
 * statement.
 */
class PendingCommand {

  private CommandStatement statement = null;
  private Object target = null;
  private int action = 0;
  private int parameterI = 0;
  private String parameter1S = "";
  private String parameter2S = "";
  private boolean parameter1B = false;
  private long parameterL = 0;
  private long parameterLl = 0;
  private byte[] parameterBa = TextConstants.EMPTY_BYTES;
  private String comment = "";
 
  /**
   * Construct a PendingCommand entity with the specified statement target,
   * and command target.
   * 
   * @param statement
   *          the containing command statement object
   * @param target
   *          the object which is signalled once the command has run
   */
  PendingCommand(final CommandStatement statement, final Object target) {
    this.statement = statement;
    this.target = target;
  }
  
  /**
   * Execute the currently queued command.
   */
  void run() {
    int cmd = action;
    action = 0;
    switch (cmd) {

      // cancel
      case 1 :
        statement.cancel(parameterI);
        break;

      // compile or execute
      case 2 :
        statement.compile(parameter1S, parameter2S,
            parameter1B, parameterL, comment);
        break;

      // send data
      case 3 :
        statement.sendData(parameterI, parameterLl, parameterBa);
        break;

      // close
      case 4 :
        statement.close(parameterI);
        break;

      default:
        break;

    }
    WaitSupport.notifyTarget(target);
  }

  /**
   * Determine if no command is pending
   * @return <CODE>true</CODE> if no command action is pending
   */
  boolean isIdle() {
    return (action == 0);
  }

  /**
   * Set up a pending cancel operation
   * 
   * @param connectionId
   *          a connection id which is assumed to be valid
   */
  void queueIndexCall(final int connectionId) {
    this.parameterI = connectionId;
    action = 1;
  }
  
  /**
   * Set up a pending compile or execute operation
   * 
   * @param query
   *          the query to compile
   * @param bindings
   *          the parameter bindings to use for compilation
   * @param exec
   *          true if this is an execute, false for a compile only
   * @param conn
   *          the connection to use for execution
   * @param procName
   *          the procedure to execute
   */
  void queueNamedCall(final String query, final String bindings,
      final boolean exec, final long conn, final String procName) {
    
    parameter1S = query;
    parameter2S = bindings;
    parameter1B = exec;
    parameterL = conn;
    comment = procName;
    action = 2;
  }
  
  /**
   * Set up a pending send operation
   * 
   * @param connectionId
   *          a connection id which is assumed to be valid
   * @param packetId
   *          an id used for batching
   * @param data
   *          data to be sent, if any
   */
  void queueDataCall(final int connectionId, final long packetId, 
      final byte[] data) {

    parameterI = connectionId;
    parameterLl = packetId;
    parameterBa = data;
    action = 3;
  }
  
  /**
   * Set up a pending close operation
   * 
   * @param connectionId
   *          a connection id which is assumed to be valid
   */
  void queueCloseCall(final int connectionId) {
    this.parameterI = connectionId;
    action = 4;
  }
  
}
