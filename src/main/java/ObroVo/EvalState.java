package ObroVo;

/**
 * The state of one replication: its CACHE or REPLICATE statement, the table it writes and the
 * options of its WITH clause. The status tables find a replication's record by this state.
 */
class EvalState implements Cloneable
{
	private SqlCommand statement;
	private TableName table;
	private ExpressionList<NamedConnection> filters;

	public EvalState(SqlCommand statement, TableName table, ExpressionList<NamedConnection> filters)
	{
		this.statement = statement;
		this.table = table;
		this.filters = filters == null ? new ExpressionList<NamedConnection>() : filters;
	}

	public SqlCommand getStatement()
	{
		return this.statement;
	}

	/** The table that the replication writes. */
	public TableName getTable()
	{
		return this.table;
	}

	/** The options of the WITH clause. */
	public ExpressionList<NamedConnection> getFilters()
	{
		return this.filters;
	}

	public void setFilters(ExpressionList<NamedConnection> filters)
	{
		this.filters = filters;
	}

	@Override
	public Object clone()
	{
		EvalState copy = new EvalState(this.statement == null ? null : (SqlCommand) this.statement.clone(), this.table,
				(ExpressionList<NamedConnection>) this.filters.clone());
		return copy;
	}
}
