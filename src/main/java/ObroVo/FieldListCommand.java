/*
 * Answers a field-list request for one table. It logs the request, checks the user's privilege on
 * the database, and returns either an access-denied error or the table's column set.
 */
package ObroVo;

final class FieldListCommand extends DatabaseCommand
{

	public FieldListCommand(ConnectionContext provider, QueryLog qLog)
	{
		super(provider, qLog);
	}

	@Override
	public CommandResult execute(CommandPacket packet) throws Exception
	{
		queryLog.log(2, session.getId(), CommandPacket.commandName(packet.getCommand()) + " " + packet.getArgument());
		// Without a current database, the lookup and the privilege check both use
		// INFORMATION_SCHEMA.
		String database = (session.getContext().database != null) ? session.getContext().database.getName() : "INFORMATION_SCHEMA";
		String table = packet.getArgument();
		CommandDescriptor command = new CommandDescriptor("COM_FIELD_LIST " + packet.getArgument(), StatementKind.COM_FIELD_LIST);
		// Server-wide privileges are combined with those of this database. A denial is logged at
		// level 0 and returned as an error result rather than thrown.
		if (!PrivilegeChecker.create(session.getServer().privileges, session.getServer().privileges.forDatabase(database)).hasPrivilege(session.getContext().user.getName(), command.getPrivilege()))
		{
			final String message = MessageFormatter.format("Access denied for user '{0}'@'{1}'. {2}", new Object[]
					{
							session.getContext().user.getName(), session.getContext().user.getHost(),
							MessageFormatter.format("The user {0} does not have the permission for {1}", new Object[]
									{
											session.getContext().user.getName(), command.getName()
									})
					});
			queryLog.log(0, session.getId(), message);
			return new ErrorResult(session, ServerError.ACCESS_DENIED.withMessage(message));
		}
		final ColumnMetaDataReader reader = new ColumnMetaDataReader(session);
		reader.setDatabase(database);
		reader.setTable(table);
		reader.setTables(session.getCatalog().getDatabase(database).getTables());
		return new FieldListResult(session, reader.buildColumnSet());
	}
}
