package ObroVo;

import java.util.List;

/**
 * Only inserts the rows (history and append modes); a failed insert is an error.
 */
class InsertOnlyTransferrer extends RowTransferrer {
	public InsertOnlyTransferrer(BaseJdbcDriver driver, ConnectionLogger logger, int bulkSize) {
		super(driver, logger, bulkSize);
	}

	@Override
	protected void writeRows(List<Object[]> rows, AlterTableResult result) throws Exception {
		insertRows(rows, result, false);
	}
}
