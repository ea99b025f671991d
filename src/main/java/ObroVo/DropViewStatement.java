/*
 * A DROP VIEW statement, run as prepared on the connection's metadata connection; DROP LOCAL VIEW
 * removes the view from the connection.
 */
package ObroVo;

class DropViewStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        DropRequest drop = this.statement.getDropView();
        if (StringUtils.equalsIgnoreCase(drop.getObjectType(), "LOCAL VIEW")) {
            String name = drop.getTable().getAliasOrName();
            if (((Connector) this.connection).localViews.remove(name.toLowerCase()) == null && !drop.isIfExists()) {
                throw Messages.create("DropViewStatement", "The view {0} does not exist.", new Object[] { name });
            }
            return new CursorFactory(this.connection, null).setResultCode(0).build();
        }
        return openResultSet();
    }
}
