/*
 * Callback pair for walking table columns: one receives resolved column metadata, the other a
 * column lookup error.
 */
package ObroVo;

public interface ColumnVisitor {
	public void visitColumn(ExecutionContext context, TableName table, ColumnExpression column, ColumnMetadata meta);
	public void visitColumnWithError(ExecutionContext context, TableName table, ColumnExpression column, ConnectorException2 ex, boolean [] reported);
}
