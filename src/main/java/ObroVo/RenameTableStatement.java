/*
 * Query node for renaming a table; it passes RENAME_TABLE, an empty column list and three false
 * flags to QueryBase, and holds the table name.
 */
package ObroVo;

public final class RenameTableStatement extends QueryBase {
	
	private TableName query;
	
	public RenameTableStatement(TableName table) {
		super(TableChangeType.RENAME_TABLE, new ExpressionList<Column>(), false, false,
				false);
		query = table;
	}
	
	public RenameTableStatement(String table) {
		super(TableChangeType.RENAME_TABLE, new ExpressionList<Column>(), false, false,
				false);
		query = new TableName(table);
	}
	
	public TableName getQuery() {
		return query;
	}
	
	public void setQuery(TableName query) {
		this.query = query;
	}
}
