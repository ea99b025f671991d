package ObroVo;

/**
 * Runs the script of a stored procedure (input "procedurename", the script file
 * procedurename.rsb) with the other inputs as its _input item, and gives the rows it pushes.
 */
public class ExecuteStoredProcedure implements Executable {
  @Override
  public String getText() {
    return "";
  }

  @Override
  public void execute(OperationContext context) throws ConnectorException2 {
    String procedure = context.getStringParam("procedurename");
    if (StringUtils.isNullOrEmpty(procedure)) {
      throw new ConnectorException2("CoreException", "The input 'procedurename' must be specified.");
    }
    OperationRunner runner = context instanceof CrmExecutor ? ((CrmExecutor) context).getRunner() : new OperationRunner();
    ScriptDefinition script = runner.findScript(procedure + ".rsb");
    if (script == null) {
      throw new ConnectorException2("CoreException", "The stored procedure '" + procedure + "' does not exist.");
    }
    OperationCall call = new OperationCall(null, context, null, 0, procedure + ".rsb", -1, CallType.CALL_OPERATION, null);
    OperationContext procedureContext = runner.createContext(call, context);
    procedureContext.getInputParams().putAll(context.getInputParams());
    runner.run(procedureContext, script);
  }
}
