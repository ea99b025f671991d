package ObroVo;

import java.util.List;

/**
 * Updates the rows of the table by their keys; a row whose key is not in the table yet is inserted.
 */
class UpdateTransferrer extends RowTransferrer {
	public UpdateTransferrer(BaseJdbcDriver driver, ConnectionLogger logger, int bulkSize) {
		super(driver, logger, bulkSize);
	}

	@Override
	protected void writeRows(List<Object[]> rows, AlterTableResult result) throws Exception {
		List<Object[]> missing = updateRows(rows, result);
		if (!missing.isEmpty()) {
			insertRows(missing, result, false);
		}
	}
}
