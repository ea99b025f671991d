/*
 * Walks the table references of a statement's FROM clause and reports each one to a RowConsumer
 * before the normal visit. visitStatement handles either a table list or a single table.
 */
package ObroVo;

final class NotifyingTableVisitor extends QueryVisitor {
	private RowConsumer								notifier;

	public NotifyingTableVisitor(RowConsumer peer) {
		notifier = peer;
	}

	public void visitStatement(JoinQueryExpression stmt) throws Exception {
		clause = QueryClause.TABLE;

		if (stmt instanceof QueryExpression2)
			visitTableList( ((QueryExpression2)stmt).getTables());
		else if (stmt.getTable() != null)
			visitTableRef(stmt.getTable());
	}

	@Override
	protected TableName visitTableRef(TableName table) throws Exception {
		notifier.consume(null, table);
		return super.visitTableRef(table);
	}
}
