/*
 * Runs one table's transfer either keyed by a single change-tracking column or over the whole
 * table. In both paths, merge mode 1 does one merge call on the driver. Any other mode deletes
 * first and then inserts. The delete must come before the insert so the new rows are not removed
 * in the same pass.
 */
package ObroVo;

class CdcTransferProcessor extends BulkTransferProcessor {
	
	public CdcTransferProcessor(BaseJdbcDriver driver, ConnectionLogger context,
			int inferInSearch) {
		super(driver, context, inferInSearch);
	}
	
	@Override
	protected void processTable(TableName source, TableName target, BulkOptions options)
			throws Exception {
		if (options.useCdcColumn) {
			ColumnMetadata[] columns = driver.getColumns(source
					.getCatalog(), source.getSchema(), source.getName(),
					(String)null);
			String tokenColumn = null;
			for (ColumnMetadata column : columns) {
				// A column qualifies if isCurrency() is true for it, or if the driver property
				// AllowAnyCdcColumn parses as true. Its name must then match options.cdcColumn
				// ignoring case, and the first match wins.
				if (column.isCurrency() || StringUtils.toBoolean(driver.getProperty("AllowAnyCdcColumn"), false)) {
					if (StringUtils.equalsIgnoreCase(column.getColumnName(), options.cdcColumn)) {
						tokenColumn = column.getColumnName();
						break;
					}
				}
			}
			// The transfer stops here, before any delete or merge, if no qualifying column
			// matched.
			if (tokenColumn == null) {
				throw new ConnectorException2("[CDC Destination]",
						"Cannot find the column: " + options.cdcColumn);
			}
			if (options.mergeMode == 1) {
				driver.mergeByColumn(source, columns, tokenColumn, target, options);
			} else {
				driver.deleteByColumn(source, columns, tokenColumn, target,
						options);
				driver.insertByColumn(source, columns, tokenColumn, target, options);
			}
		} else {
			if (options.mergeMode == 1) {
				driver.mergeAll(source, target, options);
			} else {
				driver.deleteAll(source, target, options);
				driver.insertAll(source, target, options);
			}
		}
	}
}
