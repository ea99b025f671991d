package ObroVo;

import java.util.List;

/**
 * Replaces the rows by their keys: deletes the rows of the table with the keys of the bulk, then inserts the bulk in one batch.
 */
class BatchTransferrer extends RowTransferrer {
	public BatchTransferrer(BaseJdbcDriver driver, ConnectionLogger logger, int bulkSize) {
		super(driver, logger, bulkSize);
	}

	@Override
	protected void writeRows(List<Object[]> rows, AlterTableResult result) throws Exception {
		deleteRows(rows, result);
		insertRows(rows, result, false);
	}
}
