package ObroVo;

/**
 * Checks the status table of the replications before it is used.
 */
class StatusTableSetup
{
	/**
	 * Makes sure the status table is there: when it is missing, an error tells so, unless
	 * optional is set.
	 */
	public static void ensureTable(MetadataConnection connection, TableName table, boolean optional) throws Exception
	{
		if (!optional && !ColumnUtils.tableExists(connection, table)) {
			throw new Exception(StringUtils.format("The status table '{0}' does not exist.", new String[] { table.getFullName() }));
		}
	}
}
