package ObroVo;

/**
 * Runs the operation named by the input "operation" with the other inputs and gives its rows.
 */
class ExecOperation implements Executable {
    @Override
    public String getText() {
        return "";
    }

    @Override
    public void execute(OperationContext context) throws ConnectorException2 {
        String operation = context.getStringParam("operation");
        if (StringUtils.isNullOrEmpty(operation)) {
            throw new ConnectorException2("CoreException", "The input 'operation' must be specified.");
        }
        for (ConnectionProperties2 row : context.findEntities(operation, context.getInputParams())) {
            context.getOutputParams().copyFrom(row);
            context.completeRequest();
        }
    }
}
