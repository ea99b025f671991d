package ObroVo;

/**
 * A simple container class to hold a column and index list.
 */
public class ColumnsAndIndexes {
	private final ColumnDescriptor[] columns;
	private final ColumnInfo2[] indexes;

	public ColumnsAndIndexes(ColumnDescriptor[] columns,
			ColumnInfo2[] indexes) {
		this.columns = columns;
		this.indexes = indexes;
	}

	public ColumnDescriptor[] getColumns() throws Exception {
		return columns;
	}

	public ColumnInfo2[] getIndexes() throws Exception {
		return indexes;
	}
}
