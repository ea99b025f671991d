package ObroVo;

import java.util.List;

/**
 * Merges the rows into the table: each bulk is inserted into a temp table of the same columns,
 * merged into the table by the key columns (rows with a matching key are updated, the others
 * inserted) and the temp table is dropped.
 */
class MergeTransferrer extends RowTransferrer {
	public MergeTransferrer(BaseJdbcDriver driver, ConnectionLogger logger, int bulkSize) {
		super(driver, logger, bulkSize);
	}

	@Override
	protected void writeRows(List<Object[]> rows, AlterTableResult result) throws Exception {
		TableName target = this.table;
		TableName temp = this.driver.createTempTable(target, new TableName(target.getCatalog(), target.getSchema(), target.getName() + "_tmp"),
				true, this.options);
		AlterTableResult loaded = new AlterTableResult();
		this.table = temp;
		try {
			insertRows(rows, loaded, false);
		} finally {
			this.table = target;
		}
		try {
			this.driver.mergeTempTable(temp, target, this.options);
			result.updatedRows += loaded.insertedRows;
		} finally {
			ColumnUtils.dropTable(this.driver, temp);
		}
	}
}
