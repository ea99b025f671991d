package ObroVo;

import java.util.List;

/**
 * Updates the rows of the table by their keys and inserts the rows whose key is not in the table.
 */
class UpsertTransferrer extends RowTransferrer {
	public UpsertTransferrer(BaseJdbcDriver driver, ConnectionLogger logger, int bulkSize) {
		super(driver, logger, bulkSize);
	}

	@Override
	protected void writeRows(List<Object[]> rows, AlterTableResult result) throws Exception {
		List<Object[]> missing = updateRows(rows, result);
		if (missing.size() > 0) {
			insertRows(missing, result, false);
		}
	}
}
