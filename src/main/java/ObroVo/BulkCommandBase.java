/*
 * The base of the bulk commands that act on the rows of a table of a database driver by their key
 * values (the bulk delete). prepareStatement builds the command's SQL (buildSql) and prepares it
 * on the driver's connection; executeStatement binds the key values of each row of the given result
 * (the columns that pkColumns points at, in its order, skipping -1 entries) and runs the rows in
 * batches of batchSize (0 runs them as one batch), counting the rows the command affected.
 */
package ObroVo;

import java.sql.PreparedStatement;
import java.sql.Statement;

abstract class BulkCommandBase {
	protected final BaseJdbcDriver driver;
	protected final ConnectionLogger logger;
	protected final int insertMode;

	protected BulkCommandBase(BaseJdbcDriver driver, ConnectionLogger logger, int insertMode) {
		this.driver = driver;
		this.logger = logger;
		this.insertMode = insertMode;
	}

	/**
	 * Runs the command for the rows of values on the table.
	 */
	public abstract AlterTableResult execute(ColumnAlterSpec values, TableName table, ColumnMetadata[] columns, Integer[] pkColumns, BulkOptions options) throws Exception;

	/**
	 * The SQL of the command, with the parameters @p1, @p2 ... for the key values.
	 */
	protected abstract String buildSql(TableName table, ColumnMetadata[] columns, Integer[] pkColumns, BulkOptions options) throws Exception;

	protected PreparedStatement prepareStatement(TableName table, ColumnMetadata[] columns, Integer[] pkColumns, BulkOptions options) throws Exception {
		String sql = buildSql(table, columns, pkColumns, options);
		if (logger != null)
			logger.logFormatted(3, LogCategory.DATABASE.forSource(driver.getLogName()), "{0}", sql);
		return driver.getConnection().prepareStatement(sql);
	}

	protected AlterTableResult executeStatement(PreparedStatement stmt, ColumnAlterSpec values, ColumnMetadata[] columns, Integer[] pkColumns, BulkOptions options) throws Exception {
		AlterTableResult result = new AlterTableResult();
		int pending = 0;
		while (values.next()) {
			int parameter = 1;
			for (int i = 0; i < pkColumns.length; i++) {
				if (pkColumns[i] != -1) {
					int column = pkColumns[i];
					stmt.setObject(parameter++, driver.convertValue(values.getValue(column), columns[column].getPrecision(), 0), columns[column].getPrecision());
				}
			}
			stmt.addBatch();
			pending++;
			if (options.batchSize > 0 && pending >= options.batchSize) {
				count(result, stmt.executeBatch());
				pending = 0;
			}
		}
		if (pending > 0)
			count(result, stmt.executeBatch());
		return result;
	}

	private static void count(AlterTableResult result, int[] counts) {
		for (int n : counts) {
			if (n == Statement.EXECUTE_FAILED)
				result.failedRows++;
			else if (n > 0)
				result.deletedRows += n;
		}
	}
}
