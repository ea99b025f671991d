package ObroVo;

public interface ColumnVisitor {
	public void visitColumn(ExecutionContext context, TableName table, ColumnExpression column, ColumnMetadata2 meta);
	public void visitColumnWithError(ExecutionContext context, TableName table, ColumnExpression column, CoreException ex, boolean [] reported);
}
