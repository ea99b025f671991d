package ObroVo;

import java.util.List;

/**
 * Inserts the rows; the rows whose key is already in the table are kept as duplicate rows for the syncer to update.
 */
class InsertTransferrer extends RowTransferrer {
	public InsertTransferrer(BaseJdbcDriver driver, ConnectionLogger logger, int bulkSize) {
		super(driver, logger, bulkSize);
	}

	@Override
	protected void writeRows(List<Object[]> rows, AlterTableResult result) throws Exception {
		insertRows(rows, result, true);
	}
}
