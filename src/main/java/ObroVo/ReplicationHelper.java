package ObroVo;

import java.nio.charset.StandardCharsets;

/**
 * The values that the replication status tables keep for a replication: its source (the URL of
 * the connection), its destination (the connection's database), its id, and its statement as SQL
 * text.
 */
class ReplicationHelper
{
	public static String getSource(CoreConnection connection)
	{
		return connection.getSetting("URL");
	}

	public static String getDestination(CoreConnection connection)
	{
		return connection.getCatalog();
	}

	/** The id of a replication: the full name of the table it writes. */
	public static String getReplicateId(EvalState state)
	{
		return state.getTable() == null ? null : state.getTable().getFullName();
	}

	/** The id of a status record: the replication id, the source and the destination. */
	public static String buildId(String replicateId, String source, String destination)
	{
		return StringUtils.join("|", new String[] { StringUtils.defaultIfNull(replicateId, ""),
				StringUtils.defaultIfNull(source, ""), StringUtils.defaultIfNull(destination, "") });
	}

	/**
	 * The statement of the state with its WITH options as the statement's text.
	 */
	public static SqlCommand toStatement(EvalState state)
	{
		SqlCommand statement = (SqlCommand) state.getStatement().clone();
		ExpressionList<NamedConnection> options = state.getFilters();
		if (options != null && !options.isEmpty()) {
			StringBuilder text = new StringBuilder("WITH ");
			for (int i = 0; i < options.size(); i++) {
				NamedConnection option = options.get(i);
				text.append(i > 0 ? ", " : "").append(option.getName());
				if (option.getTarget() != null) {
					text.append(" = ").append(option.getTarget());
				}
			}
			statement.setText(text.toString());
		}
		return statement;
	}

	public static String toSql(SqlCommand statement)
	{
		return statement.toString();
	}

	/** The SQL text of the state's statement in UTF-8. */
	public static byte[] serialize(EvalState state)
	{
		return toSql(toStatement(state)).getBytes(StandardCharsets.UTF_8);
	}

	/** The text that a status record keeps in its Query column: the statement, as sys_syncstatus shows it. */
	public static String encode(byte[] content)
	{
		return new String(content, StandardCharsets.UTF_8);
	}
}
