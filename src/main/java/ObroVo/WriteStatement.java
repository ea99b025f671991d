/*
 * The base of the statements that write rows given as values or by a SELECT (UPSERT). prepare
 * resolves the target (resolveTarget) and, when the statement is asked for its result columns
 * only, the output columns (buildOutput). createResult answers such a request with the output
 * columns; otherwise, unless the provider takes the statement as a bulk upsert, the subclass may
 * run it natively (executeNative gives the rows it wrote, 0 when it wrote none), and the rest
 * runs as prepared on the connection's metadata connection.
 */
package ObroVo;

import java.util.Vector;

abstract class WriteStatement extends CrmBaseStatement {
    /** The statement being run. */
    protected QueryExpression query;
    /** The connection whose provider takes the write. */
    protected CoreConnection provider;
    /** Whether the statement is an UPSERT. */
    protected boolean upsert;
    /** The result columns, when only they are asked for. */
    protected ColumnMetadata[] output;

    protected void resolveTarget() throws Exception {
        this.query = this.statement;
        this.provider = this.connection;
        this.upsert = this.statement.getUpsert() != null;
        this.tableName = resolveTableName();
    }

    /** Whether the statement is asked for its result columns only (request type 2). */
    protected boolean hasOutput() {
        return this.mode == 2;
    }

    protected ColumnMetadata[] buildOutput() throws Exception {
        return getColumnInfos(getSchemaSource());
    }

    protected boolean useBulkUpsert() {
        return false;
    }

    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        if (this.query == null) {
            resolveTarget();
        }
        if (this.output != null) {
            return new CursorFactory(this.connection, null).setData(this.output, new Vector()).build();
        }
        if (!useBulkUpsert()) {
            int count = executeNative(getSchemaSource(), this.query.getStatement());
            if (count > 0) {
                return new CursorFactory(this.connection, null).setResultCode(count).build();
            }
        }
        return openResultSet();
    }

    /** Writes the rows without the metadata connection; the number of rows written, 0 for none. */
    protected abstract int executeNative(SchemaSource schemaSource, JoinQueryExpression statement) throws Exception;

    protected abstract boolean hasSourceTable();

    protected abstract TableName getSourceTable();

    /** The column list of a native write. */
    protected abstract String buildColumns(ExpressionList<ColumnExpression> columns) throws Exception;

    /** The SET assignments of a native write. */
    protected abstract String buildAssignments(ExpressionList<ColumnExpression> columns, ColumnMetadata[] keys) throws Exception;

    /** The VALUES list of a native write. */
    protected abstract String buildValues(ExpressionList<ColumnExpression> columns) throws Exception;
}
