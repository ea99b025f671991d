package ObroVo;

import java.sql.Types;

/**
 * Prepares the values of a write for the columns it writes: a literal 0 or 1 given for a
 * boolean or bit column becomes the boolean false or true. Without column metadata
 * (setColumns) the statement is left as it is.
 */
class NormalizerPlaceholder
{
	private final CoreConnection connection;
	private ColumnMetadata[] columns;

	public NormalizerPlaceholder(CoreConnection connection)
	{
		this.connection = connection;
	}

	public void setColumns(ColumnMetadata[] columns)
	{
		this.columns = columns;
	}

	/** True when a value of the statement was changed. */
	public boolean normalize(QueryExpression query)
	{
		if (this.columns == null || query == null || query.getStatement() == null)
		{
			return false;
		}
		JoinQueryExpression statement = query.getStatement();
		ExpressionList<ColumnExpression> list = statement.getColumns();
		boolean changed = false;
		for (int i = 0; i < list.size(); i++)
		{
			ColumnExpression column = list.get(i);
			if (!isBooleanColumn(column.getName()))
			{
				continue;
			}
			ValueExpression bool = toBoolean(column.getValueExpression());
			if (bool != null)
			{
				list.set(i, new ColumnReference(column.getTable(), column.getName(), bool));
				changed = true;
			}
			if (statement instanceof DataModificationQuery)
			{
				for (ValueExpression[] row : ((DataModificationQuery) statement).getRows())
				{
					ValueExpression value = i < row.length ? toBoolean(row[i]) : null;
					if (value != null)
					{
						row[i] = value;
						changed = true;
					}
				}
			}
		}
		return changed;
	}

	private boolean isBooleanColumn(String name)
	{
		for (ColumnMetadata column : this.columns)
		{
			if (column.getColumnName() != null && column.getColumnName().equalsIgnoreCase(name))
			{
				int type = column.getPrecision();
				return type == Types.BOOLEAN || type == Types.BIT;
			}
		}
		return false;
	}

	// a literal 0 or 1 as a boolean literal; null for any other value
	private static ValueExpression toBoolean(ValueExpression value)
	{
		if (!(value instanceof ParameterInfo) || ((ParameterInfo) value).isPlaceholder())
		{
			return null;
		}
		BoundParameter parameter = value.getParameter();
		if (parameter.getDataType() == DataType.BOOLEAN || parameter.getDataType() == DataType.NULL)
		{
			return null;
		}
		String text = parameter.getString(null);
		if ("1".equals(text) || "0".equals(text))
		{
			return new ParameterInfo(DataType.BOOLEAN, "1".equals(text) ? "true" : "false");
		}
		return null;
	}
}
