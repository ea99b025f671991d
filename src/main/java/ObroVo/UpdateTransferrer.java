package ObroVo;

import java.util.List;

/**
 * Updates the rows of the table by their keys; a row whose key is not in the table is not written.
 */
class UpdateTransferrer extends RowTransferrer {
	public UpdateTransferrer(BaseJdbcDriver driver, ConnectionLogger logger, int bulkSize) {
		super(driver, logger, bulkSize);
	}

	@Override
	protected void writeRows(List<Object[]> rows, AlterTableResult result) throws Exception {
		result.failedRows += updateRows(rows, result).size();
	}
}
