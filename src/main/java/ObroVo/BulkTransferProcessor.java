package ObroVo;

/**
 * Copies the rows of a source table into a target table of the same database: processTable
 * merges them by key (merge mode 1) or replaces the target's rows that have the source's keys.
 * transfer runs it in a transaction when the options ask for one.
 */
class BulkTransferProcessor {
	protected BaseJdbcDriver driver;
	protected ConnectionLogger logger;
	/** Kept for the subclasses; the copying here does not read it. */
	protected int inferInSearch;

	public BulkTransferProcessor(BaseJdbcDriver driver, ConnectionLogger logger, int inferInSearch) {
		this.driver = driver;
		this.logger = logger;
		this.inferInSearch = inferInSearch;
	}

	public void transfer(TableName source, TableName target, BulkOptions options) throws Exception {
		boolean autoCommit = this.driver.isAutoCommit();
		try {
			ColumnUtils.beginTransaction(this.driver, false, options.useTransaction, this.logger);
			processTable(source, target, options);
			ColumnUtils.commitTransaction(this.driver, false, options.useTransaction, this.logger);
		} catch (Exception ex) {
			ColumnUtils.rollbackTransaction(this.driver, false, options.useTransaction, this.logger);
			throw ex;
		} finally {
			ColumnUtils.setAutoCommit(this.driver, autoCommit);
		}
		if (this.logger != null) {
			this.logger.logFormatted(4, LogCategory.TRANSFER.forSource(this.driver.getLogName()),
					"Transferred the rows of '{0}' into '{1}'.", source.getFullName(), target.getFullName());
		}
	}

	protected void processTable(TableName source, TableName target, BulkOptions options) throws Exception {
		if (options.mergeMode == 1) {
			this.driver.mergeAll(source, target, options);
		} else {
			this.driver.deleteAll(source, target, options);
			this.driver.insertAll(source, target, options);
		}
	}
}
