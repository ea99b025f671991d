package ObroVo;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Writes the rows of a result into a table of the cache database for the schema syncer. The rows
 * are read in bulks of bulkSize and each bulk is written by the subclass (insert, update, merge
 * ...). indexes maps each column of the result to its column of the table (-1: not written). Each
 * value is fitted to its column by the adapter's convertValue.
 */
abstract class RowTransferrer {
	protected BaseJdbcDriver driver;
	protected ConnectionLogger logger;
	protected int bulkSize;
	protected TableSchemaSyncer syncer;
	/** The rows that an insert found already in the table, by their key. */
	protected HashMap<String, Object[]> duplicateRows = new HashMap<String, Object[]>();

	protected TableName table;
	protected ColumnMetadata[] columns;
	protected Integer[] indexes;
	protected BulkOptions options;

	protected RowTransferrer(BaseJdbcDriver driver, ConnectionLogger logger, int bulkSize) {
		this.driver = driver;
		this.logger = logger;
		this.bulkSize = bulkSize > 0 ? bulkSize : 1;
	}

	public void setSyncer(TableSchemaSyncer syncer) {
		this.syncer = syncer;
	}

	public HashMap getDuplicateRows() {
		return this.duplicateRows;
	}

	public AlterTableResult transfer(ColumnAlterSpec source, TableName table, ColumnMetadata[] columns, Integer[] indexes,
			BulkOptions options) throws Exception {
		this.table = table;
		this.columns = columns;
		this.indexes = indexes;
		this.options = options;
		AlterTableResult result = new AlterTableResult();
		this.driver.preWrite(table);
		List<Object[]> rows = new ArrayList<Object[]>();
		while (source.next()) {
			Object[] row = new Object[indexes.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = this.driver.convertValue(source.getValue(i), columns[i].getPrecision(), 0);
			}
			rows.add(row);
			if (rows.size() >= this.bulkSize) {
				writeRows(rows, result);
				rows.clear();
			}
		}
		if (rows.size() > 0) {
			writeRows(rows, result);
		}
		this.driver.postWrite(table);
		if (this.logger != null) {
			this.logger.logFormatted(4, LogCategory.TRANSFER.forSource(this.driver.getLogName()),
					"Rows written into '{0}': {1} inserted, {2} updated, {3} deleted, {4} failed.", table.getFullName(),
					result.insertedRows, result.updatedRows, result.deletedRows, result.failedRows);
		}
		return result;
	}

	/**
	 * Writes one bulk of rows and adds the counts to the result.
	 */
	protected abstract void writeRows(List<Object[]> rows, AlterTableResult result) throws Exception;

	/** True when the column of the table at the position is a key column. */
	protected boolean isKey(int column) {
		return ColumnUtils.isKeyColumn(this.columns[column], this.options);
	}

	/**
	 * The positions in the result of the written columns: the key columns when keys is set, the
	 * other columns when it is not.
	 */
	protected List<Integer> selectColumns(boolean keys) {
		List<Integer> selected = new ArrayList<Integer>();
		for (int i = 0; i < this.indexes.length; i++) {
			if (this.indexes[i] != null && this.indexes[i].intValue() != -1 && isKey(this.indexes[i].intValue()) == keys) {
				selected.add(Integer.valueOf(i));
			}
		}
		return selected;
	}

	/** The values of the row at the positions. */
	protected static Object[] pick(Object[] row, List<Integer> positions) {
		Object[] values = new Object[positions.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = row[positions.get(i).intValue()];
		}
		return values;
	}

	/** The columns at the positions joined as "name = ?" by the separator. */
	protected String assignments(List<Integer> positions, String separator) {
		StringBuilder sb = new StringBuilder();
		for (Integer position : positions) {
			sb.append(sb.length() > 0 ? separator : "")
					.append(this.driver.quoteIdentifier(this.columns[this.indexes[position.intValue()].intValue()].getColumnName()))
					.append(" = ?");
		}
		return sb.toString();
	}

	/** The values of the written columns of the row, in the order of prepareUpsert. */
	protected Object[] insertValues(Object[] row) {
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < this.indexes.length; i++) {
			if (this.indexes[i] != null && this.indexes[i].intValue() != -1) {
				positions.add(Integer.valueOf(i));
			}
		}
		return pick(row, positions);
	}

	/**
	 * Inserts the rows in one batch. When keepDuplicates is set and the batch fails, the rows are
	 * inserted one by one and those whose key is already in the table are kept as duplicates.
	 */
	protected void insertRows(List<Object[]> rows, AlterTableResult result, boolean keepDuplicates) throws Exception {
		PreparedStatement ps = this.driver.prepareUpsert(this.table, this.columns, this.indexes);
		try {
			try {
				for (Object[] row : rows) {
					this.driver.setParameters(ps, insertValues(row));
					ps.addBatch();
				}
				ps.executeBatch();
				result.insertedRows += rows.size();
				return;
			} catch (SQLException ex) {
				if (!keepDuplicates) {
					throw ex;
				}
				ps.clearBatch();
			}
			for (Object[] row : rows) {
				try {
					this.driver.setParameters(ps, insertValues(row));
					ps.executeUpdate();
					result.insertedRows++;
				} catch (SQLException ex) {
					if (ex.getSQLState() == null || !ex.getSQLState().startsWith("23")) {
						throw ex;
					}
					List<Integer> keys = selectColumns(true);
					this.duplicateRows.put(StringUtils.join("|", toStrings(pick(row, keys.isEmpty() ? selectColumns(false) : keys))), row);
				}
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Updates the rows of the table that have the keys of the rows; returns the rows that matched
	 * none.
	 */
	protected List<Object[]> updateRows(List<Object[]> rows, AlterTableResult result) throws Exception {
		List<Integer> keys = selectColumns(true);
		List<Integer> values = selectColumns(false);
		if (keys.isEmpty() || values.isEmpty()) {
			throw new Exception("The table '" + this.table.getFullName() + "' has no key or no other columns to update.");
		}
		List<Object[]> missing = new ArrayList<Object[]>();
		PreparedStatement ps = this.driver.getConnection().prepareStatement("UPDATE " + this.driver.quoteTableName(this.table)
				+ " SET " + assignments(values, ", ") + " WHERE " + assignments(keys, " AND "));
		try {
			for (Object[] row : rows) {
				Object[] set = pick(row, values);
				Object[] where = pick(row, keys);
				Object[] parameters = new Object[set.length + where.length];
				System.arraycopy(set, 0, parameters, 0, set.length);
				System.arraycopy(where, 0, parameters, set.length, where.length);
				this.driver.setParameters(ps, parameters);
				int count = ps.executeUpdate();
				if (count > 0) {
					result.updatedRows += count;
				} else {
					missing.add(row);
				}
			}
		} finally {
			ps.close();
		}
		return missing;
	}

	/** Deletes the rows of the table that have the keys of the rows. */
	protected void deleteRows(List<Object[]> rows, AlterTableResult result) throws Exception {
		List<Integer> keys = selectColumns(true);
		if (keys.isEmpty()) {
			throw new Exception("The table '" + this.table.getFullName() + "' has no key columns.");
		}
		PreparedStatement ps = this.driver.getConnection().prepareStatement("DELETE FROM " + this.driver.quoteTableName(this.table)
				+ " WHERE " + assignments(keys, " AND "));
		try {
			for (Object[] row : rows) {
				this.driver.setParameters(ps, pick(row, keys));
				result.deletedRows += ps.executeUpdate();
			}
		} finally {
			ps.close();
		}
	}

	private static String[] toStrings(Object[] values) {
		String[] texts = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			texts[i] = String.valueOf(values[i]);
		}
		return texts;
	}
}
