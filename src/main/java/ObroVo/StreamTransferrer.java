package ObroVo;

import java.util.List;

/**
 * Inserts the rows as they are read, one statement per row, so no row waits for a full bulk.
 */
class StreamTransferrer extends RowTransferrer {
	public StreamTransferrer(BaseJdbcDriver driver, ConnectionLogger logger, int bulkSize) {
		super(driver, logger, 1);
	}

	@Override
	protected void writeRows(List<Object[]> rows, AlterTableResult result) throws Exception {
		insertRows(rows, result, false);
	}
}
