package ObroVo;

import java.sql.PreparedStatement;

/**
 * Use this class to create a bulk delete command.
 */
class DeleteStatement extends BulkCommandBase {

	//
	// Constructors
	//

	/**
	 * Creates a new bulk delete command with the specified parent driver object, logger and the insert mode.
	 */
	public DeleteStatement(BaseJdbcDriver driver, ConnectionLogger logger, int insertMode) {
		super(driver, logger, insertMode);
	}

	//
	// Methods
	//

	/**
	 * Deletes the rows matching the specified values.
	 */
	@Override
	public AlterTableResult execute(ColumnAlterSpec values, TableName table, ColumnMetadata[] columns, Integer[] pkColumns, BulkOptions options) throws Exception {

		AlterTableResult result = null;
		PreparedStatement stmt = null;

		// Prepare & execute the statement
		try {
			synchronized (driver.getLock()) {
				// Build the command
				stmt = prepareStatement(table, columns, pkColumns, options);
				BulkOptions bulkOptions = options.copy();
				if (bulkOptions.batchSize < 0)
					bulkOptions.batchSize = 0;
				// Remember the auto-commit mode
				boolean autoCommit = driver.getAutoCommit();
				try {
					ColumnUtils.beginTransaction(driver, false, options.useTransaction, logger);
					try {
						driver.beginTableAccess(table);
						result = executeStatement(stmt, values, columns, pkColumns, bulkOptions);
					} finally {
						driver.endTableAccess(table);
					}
					// Commit any changes.
					ColumnUtils.commitTransaction(driver, false, options.useTransaction, logger);
				} catch (Exception e) {
					// Rollback any changes.
					ColumnUtils.rollbackTransaction(driver, true, options.useTransaction, logger);
					throw e;
				} finally {
					// Reset the auto-commit mode
					ColumnUtils.setAutoCommit(driver, autoCommit);
				}
			}
		} finally {
			if (stmt != null)
				stmt.close();
		}

		// Create an empty result
		if (result == null)
			result = new AlterTableResult();

		return result;
	}

	/**
	 * Creates the delete statement.
	 */
	@Override
	protected String buildSql(TableName table, ColumnMetadata[] columns, Integer[] pkColumns, BulkOptions options) throws Exception {

		// Create the SQL criteria
		String softDeleteAttr = "SoftDelete";
		AbstractTask filter = null;
		for (int i = 0; i < columns.length; i++) {
			if (pkColumns[i] != -1) {
				ColumnReference column = new ColumnReference(columns[pkColumns[i]].getColumnName());
				ParameterInfo parm = new ParameterInfo("@p" + (i + 1));

				if (filter == null)
					filter = new ComparisonCondition(column, ComparisonOperator.EQUAL, parm);
				else
					filter = new LogicalFilter(filter, LogicalOperator.And, new ComparisonCondition(column, ComparisonOperator.EQUAL, parm));
			}
		}

		// Soft delete: flag the rows as deleted instead of removing them
		if (StringUtils.equalsIgnoreCase(options.deleteMode, softDeleteAttr)) {
			BinaryValue query = new BinaryValue(null);
			query.setTable(table);
			ExpressionList values = new ExpressionList();
			ParameterInfo valueParm = new ParameterInfo(DataType.BOOLEAN, StringUtils.valueToString(driver.convertValue((Boolean) true, 16, 0)));
			ColumnReference column = new ColumnReference("_cdatasync_deleted", valueParm);
			values.add(column);
			query.setColumns(values);
			query.setWhere(filter);
			return driver.buildUpdateSql(query);
		}

		// Create the SQL delete query object
		AlterRequest query = new AlterRequest(null);
		query.setTable(table);
		query.setWhere(filter);

		// Return the SQL for the query in the current dialect
		return driver.buildDeleteSql(query);
	}
}
