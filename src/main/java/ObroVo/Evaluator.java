package ObroVo;

/**
 * The base of the replication status tables: a table in the destination database that keeps, for
 * each replicated query, when it last ran and with what result. A subclass names its columns,
 * creates an instance for a connection and its status table (create), finds the record of a
 * replication (serializeQuery) and reads the fields of that record (getField).
 */
abstract class Evaluator
{
	/** True when this kind of status table is the one in use. */
	public abstract boolean isActive();

	/** True when the columns are the columns of this status table. */
	public abstract boolean matchColumns(ColumnMetadata[] columns);

	public abstract Evaluator create(CoreConnection connectionInfo, MetadataConnection dataSource, TableName metadata,
			ConnectionLogger logger);

	public abstract void initialize() throws Exception;

	/** The record of the replication that the state describes, or null when there is none. */
	public abstract FunctionCall serializeQuery(EvalState state, String source, String destination) throws Exception;

	public abstract Object getField(String fieldName, FunctionCall record) throws Exception;

	public Object evaluate(String fieldName, FunctionCall record) throws Exception
	{
		return getField(fieldName, record);
	}

	/**
	 * True when both lists have the same column names (ignoring case) in the same order.
	 */
	protected static boolean matchColumns(ColumnMetadata[] expected, ColumnMetadata[] columns)
	{
		if (expected == null || columns == null || expected.length != columns.length) {
			return false;
		}
		for (int i = 0; i < expected.length; i++) {
			if (!StringUtils.equalsIgnoreCase(expected[i].getColumnName(), columns[i].getColumnName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The column names, separated by commas, for a select list.
	 */
	protected static String selectList(ColumnMetadata[] columns)
	{
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				list.append(", ");
			}
			list.append(columns[i].getColumnName());
		}
		return list.toString();
	}

	/**
	 * Runs the query with its parameters and returns the values of its first row, or null when it
	 * returns no row.
	 */
	protected static Object[] runQuery(MetadataConnection dataSource, String sql, EmptyList params) throws Exception
	{
		ConnectionSession session = dataSource.prepare(new ProtocolRequest(QueryExpression.parse(sql), 1));
		ColumnAlterSpec result = null;
		try {
			result = dataSource.executeQuery(session, params, 1);
			if (result == null || !result.next()) {
				return null;
			}
			Object[] values = new Object[result.getColumnCount()];
			for (int i = 0; i < values.length; i++) {
				values[i] = result.getValue(i);
			}
			return values;
		} finally {
			if (result != null) {
				result.close();
			}
			session.close();
		}
	}
}
