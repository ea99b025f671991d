/*
 * Runs a LOADMEMORY statement. Validation rejects it when the statement is restricted and the
 * connection lacks capability 128. Schema-only mode returns an empty result with no columns.
 * Otherwise the statement text is parsed into a join, wrapped in a select over the join's table,
 * and run through a query runner in mode 1 with the statement's parameters.
 */
package ObroVo;

import java.util.Vector;

class LoadMemoryStatement extends CrmBaseStatement {
    @Override
    protected void validate() throws Exception {
        super.validate();
        if (this.restricted && !this.connection.supports(128)) {
            throw Messages.create("LoadMemoryQueryStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"LOADMEMORY"});
        }
    }

    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        if (QueryModeFlags.isSchemaOnly(this.mode)) {
            return (new CursorFactory(this.connection, null)).setData(new ColumnMetadata[0], new Vector<Vector>()).build();
        } else {
            JoinQueryExpression join = QueryExpression.parse(this.statement.getLoadMemory().getText()).getStatement();
            SelectNode select = new SelectNode(null);
            select.addTable(new TableName(join.getTableName()));
            select.addJoin(join);
            QueryRunner runner = new QueryRunner(false);
            runner.setContext(this.connection.getResponseReader());
            runner.setConnection(this.connection);
            runner.setQuery(new QueryExpression(select));
            runner.setMode(1);
            runner.prepare();
            return runner.execute(this.parameters);
        }
    }
}
