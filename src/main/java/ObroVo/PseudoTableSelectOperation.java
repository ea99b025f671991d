package ObroVo;

/**
 * Reads a session table of the connection (input "table"): one output row per row of the table.
 */
class PseudoTableSelectOperation implements Executable {
    @Override
    public String getText() {
        return "";
    }

    @Override
    public void execute(OperationContext context) throws ConnectorException2 {
        CoreConnection connection = (CoreConnection) context.getRawAttribute("connection");
        String table = context.getStringParam("table");
        for (ConnectionProperties2 row : connection.getSessionStore().selectRows(table)) {
            context.getOutputParams().copyFrom(row);
            context.completeRequest();
        }
    }
}
