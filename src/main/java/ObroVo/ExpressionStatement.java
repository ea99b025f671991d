/*
 * A parsed statement of no other kind, run as prepared on the connection's metadata connection.
 * RESET SCHEMA CACHE drops the metadata that the connection keeps, so that it is read again.
 */
package ObroVo;

class ExpressionStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        JoinQueryExpression command = this.statement.getStatement();
        if (command instanceof SqlCommand && ((SqlCommand) command).isCommand("RESET")
                && String.valueOf(((SqlCommand) command).getText()).toUpperCase().matches("SCHEMA\\s+CACHE")) {
            this.connection.reloadMetadata();
            return new CursorFactory(this.connection, null).setResultCode(0).build();
        }
        return openResultSet();
    }
}
