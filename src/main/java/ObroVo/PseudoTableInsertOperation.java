package ObroVo;

/**
 * Adds a row to a session table of the connection (input "table"); the other inputs are the
 * values of its columns. Gives one row: Success and AffectedRows.
 */
class PseudoTableInsertOperation implements Executable {
    @Override
    public String getText() {
        return "";
    }

    @Override
    public void execute(OperationContext context) throws ConnectorException2 {
        CoreConnection connection = (CoreConnection) context.getRawAttribute("connection");
        try {
            connection.getSessionStore().insertRow(context.getStringParam("table"), context.getInputParams());
        } catch (ConnectorException2 e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectorException2("PseudoTable", StringUtils.getMessage(e), e);
        }
        context.setStringParam("Success", "true");
        context.setStringParam("AffectedRows", "1");
        context.completeRequest();
    }
}
