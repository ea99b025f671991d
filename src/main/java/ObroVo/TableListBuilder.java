package ObroVo;

import java.util.Hashtable;

/**
 * Retrieves the list of available tables from Microsoft Crm Online.
 * 
 */
public class TableListBuilder extends CrmCommandBase implements
		Executable, ResponseCollector {

	private String displayNameMode;
	private boolean useSimpleNames = false;
	private String tableFilter = "";
	private Hashtable nameCounts = new Hashtable();

	/**
	 * Run the command to retrieve the list of tables from crm online.
	 * 
	 * @param ctx
	 *            current request context
	 * @throws ConnectorException2
	 *             if an error occurs
	 */
	@Override
	public void execute(final OperationContext ctx) throws ConnectorException2 {

		if (ConnectionHelper.isTableType(ctx)) {
			readTables(ctx);
		}

		if (ConnectionHelper.isViewType(ctx)) {
			emitTables(ctx);
		}
	}

	/**
	 * Generate nested table results.
	 * 
	 * @param ctx
	 *            current connection context used by children to get proper
	 *            session
	 * @throws ConnectorException2
	 *             if an error occurs
	 */
	private void emitTables(final OperationContext ctx) throws ConnectorException2 {

		((CrmExecutor) ctx).executeWith(new SavedQueryViewsProcedure(),
				properties);

	}

	/**
	 * Read in the list of available tables from the server.
	 * 
	 * @param ctx
	 *            current connection context
	 * @throws ConnectorException2
	 */
	private void readTables(final OperationContext ctx) throws ConnectorException2 {

		initialize(ctx);
		ensureSession();

		try {
			setupTables(ctx, messageBuilder);
		} catch (ConnectorException2 ee) {
			translateException(ee);
		}
	}

	/**
	 * Create request to get list of tables and process the result(s).
	 * 
	 * @param ctx
	 *            current connection context
	 * @param msgBld
	 *            xml message builder instance
	 * @throws ConnectorException2
	 *             if an error occurs
	 */
	private void setupTables(final OperationContext ctx,
			final CrmConnectionBase msgBld) throws ConnectorException2 {

		displayNameMode = StringUtils.defaultIfEmpty(connection.getSetting("UseDisplayTableNames"), "NONE");
		useSimpleNames = StringUtils.toBoolean(connection.getSetting("usesimplenames"), false);
		tableFilter = connection.getSetting("tables");
		if (tableFilter != null) {
			tableFilter = tableFilter.toLowerCase();
		}

		((CrmExecutor) ctx).execute(msgBld.getLogoutOperation(),
				properties, this);
	}

	/**
	 * Text of this collector.
	 * 
	 * @return empty string
	 */
	@Override
	public String getText() {
		return "";
	}

	/**
	 * A callback used during processing of the
	 * {@link TableListBuilder#execute} call, when a row is translated from
	 * XML.
	 * 
	 * @param parms
	 *            instance of a ConnectionProperties2 object which holds all
	 *            attributes defined for the table
	 * @throws ConnectorException2
	 *             if an error occurs
	 */
	@Override
	public void collect(final ConnectionProperties2 parms)
			throws ConnectorException2 {

		String tableName = null;

		if (StringUtils.equalsIgnoreCase(displayNameMode, "NONE")) {
			tableName = parms.getProperty("entityset");
		} else if (StringUtils.equalsIgnoreCase(displayNameMode, "LOCALIZED")) {
			tableName = parms.getProperty("localizeddisplayname");
		} else if (StringUtils.equalsIgnoreCase(displayNameMode, "USERLOCALIZED")) {
			tableName = parms.getProperty("userlocalizeddisplayname");
		}

		if (StringUtils.isEmpty(tableName)) {
			tableName = parms.getProperty("entityset");
		}

		if (nameCounts.containsKey(tableName)) {
			String key = tableName;
			int counter = (Integer) (nameCounts.get(key));
			counter++;
			tableName = tableName + counter;
			nameCounts.remove(key);
			nameCounts.put(key, counter);
		} else {
			nameCounts.put(tableName, 1);
		}

		String visibleName = "";
		if (useSimpleNames) {
			visibleName = StringUtils.toSimpleName(tableName);
		} else {
			visibleName = StringUtils.toFullName(tableName);
		}

		context.setStringParam("TableName", visibleName);
		context.setStringParam("TableType", "TABLE");
		context.setStringParam("InternalTableName", parms.getProperty("entityset"));
		context.setStringParam(AttributeNames.logicalName, parms
				.getProperty(AttributeNames.logicalName));
		context.setStringParam(AttributeNames.schemaName, parms
				.getProperty(AttributeNames.schemaName));
		context.setStringParam(
				AttributeNames.changeTrackingEnabled,
				parms.getProperty(AttributeNames.changeTrackingEnabled));
		context.setStringParam("BaseCatalogName", connection.getCatalog());
		context.setStringParam("BaseSchemaName", connection.getSchema());
		context.setStringParam("Description", parms.getProperty("description"));

		// The TableList row is only returned when the filter doesn't exist or
		// this table name is in the filter.
		if (StringUtils.isEmpty(tableFilter)
				|| tableFilter.contains(visibleName.toLowerCase())) {
			context.completeRequest();
		}

	}

}
