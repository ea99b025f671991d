package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * One operation of an updategram sync block: the table, the column values of its before block
 * (which rows) and of its after block (the new values). Only before values make a DELETE,
 * only after values an INSERT (an UPSERT when the after block is marked isupsert), both an
 * UPDATE. The statement takes every value as a parameter (@p1, @p2, ...), listed in parameters.
 */
class RecordEntry
{
	public String table = "";
	public String catalog = null;
	public String schema = null;
	public boolean qualified = false;
	public boolean upsert = false;
	public List<SyncValue> beforeValues = new ArrayList<SyncValue>();
	public List<SyncValue> afterValues = new ArrayList<SyncValue>();
	public List<SyncParameter> parameters = new ArrayList<SyncParameter>();

	/**
	 * The statement in the default dialect.
	 */
	public String getQuery() throws Exception
	{
		return toSql(DatabaseProvider.create(null));
	}

	/**
	 * The statement in the dialect of the given provider; fills parameters.
	 */
	public String toSql(DatabaseProvider provider) throws Exception
	{
		this.parameters.clear();
		TableName target = this.qualified ? new TableName(this.catalog, this.schema, this.table) : new TableName(this.table);
		JoinQueryExpression statement;
		if (this.afterValues.isEmpty())
		{
			if (this.beforeValues.isEmpty())
			{
				throw new ConnectorException2("Updategram", "The sync block for [" + this.table + "] has no values.");
			}
			AlterRequest delete = new AlterRequest(null);
			delete.setTable(target);
			delete.setWhere(buildCondition());
			statement = delete;
		}
		else if (this.beforeValues.isEmpty())
		{
			DataModificationQuery insert = this.upsert ? new ArrayValue(null) : new ScalarValue(null);
			insert.setTable(target);
			ExpressionList columns = new ExpressionList();
			ValueExpression[] row = new ValueExpression[this.afterValues.size()];
			for (int i = 0; i < row.length; i++)
			{
				row[i] = addParameter(this.afterValues.get(i));
				columns.add(new ColumnReference(this.afterValues.get(i).name, row[i]));
			}
			insert.setColumns(columns);
			insert.getRows().add(row);
			statement = insert;
		}
		else
		{
			BinaryValue update = new BinaryValue(null);
			update.setTable(target);
			ExpressionList columns = new ExpressionList();
			for (SyncValue value : this.afterValues)
			{
				columns.add(new ColumnReference(value.name, addParameter(value)));
			}
			update.setColumns(columns);
			update.setWhere(buildCondition());
			statement = update;
		}
		return provider.formatQuery(statement);
	}

	// column = @pN for every before value, joined with AND
	private AbstractTask buildCondition()
	{
		AbstractTask condition = null;
		for (SyncValue value : this.beforeValues)
		{
			AbstractTask test = new ComparisonCondition(new ColumnReference(value.name), ComparisonOperator.EQUAL, addParameter(value));
			condition = condition == null ? test : new LogicalFilter(condition, LogicalOperator.And, test);
		}
		return condition;
	}

	private ParameterInfo addParameter(SyncValue value)
	{
		String name = "@p" + (this.parameters.size() + 1);
		this.parameters.add(new SyncParameter(name, value.value, value.type));
		return new ParameterInfo(name);
	}
}
