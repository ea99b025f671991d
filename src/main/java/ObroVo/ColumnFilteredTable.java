package ObroVo;

/**
 * Represents a result table where only the column specified in the selections will be
 * retained, when traversing the result table.
 * 
 *
 */
class ColumnFilteredTable implements ColumnAlterSpec {
	// ////////////////////////////////////////////////////////////////////////
	// Instance data
	private QueryExpression request;
	private ResultVisitor listener;
	private ColumnAlterSpec delegate;
	private ColumnMetadata[] columns;
	private ResultColumns columnMapping;
	private Integer[] columnIndexes;

	// ////////////////////////////////////////////////////////////////////////
	// PUBLIC SECTION
	/**
	 * Settor: Creates a new ColumnFilteredTable object from the specified table.
	 * 
	 * @param listener
	 *            Listener.
	 * @param request
	 *            Request.
	 * @param delegate
	 *            Delegate.
	 */
	public ColumnFilteredTable(ResultVisitor listener,
			QueryExpression request, ColumnAlterSpec delegate) throws Exception {
		this.request = request;
		this.listener = listener;
		this.delegate = delegate;
		this.columnMapping = new ResultColumns(this.request, delegate
				.getColumns());
		this.columnIndexes = new Integer[this.columnMapping.sourceColumns.length];
	}

	/**
	 * Determines whether the cursor is before the first row.
	 * 
	 * @return true if the cursor is before the first row.
	 */
	@Override
	public boolean isScrollable() throws Exception {
		return false;
	}

	/**
	 * Determines whether the cursor is after the last row.
	 * 
	 * @return True if the cursor is after the last row.
	 */
	@Override
	public boolean next() throws Exception {
		return delegate.next();
	}

	/**
	 * Determines whether the value at the specified column is null.
	 * 
	 * @param col
	 *            Column index.
	 * @return true if the value is null.
	 */
	@Override
	public boolean move(int col) throws Exception {
		return false;
	}

	/**
	 * Closes the resource.
	 */
	@Override
	public void close() throws Exception {
		delegate.close();
	}

	/**
	 * Gets the column meta-data.
	 * 
	 * @return Table meta-data.
	 */
	@Override
	public ColumnMetadata[] getColumns() throws Exception {
		// Check for fixed metadata
		if (columns == null) {
			// Build the column mapping
			listener.visit(columnMapping);
			// Set the columns
			if (columnMapping.mappedColumns == null) {
				columns = delegate.getColumns();
				for (int i = 0; i < columnMapping.sourceColumns.length; i++) {
					columnIndexes[i] = i;
				}
			} else {
				columns = columnMapping.mappedColumns;
				for (int i = 0; i < columnMapping.mappedColumns.length; i++) {
					String columnName = columnMapping.mappedColumns[i].getColumnName();
					for (int j = 0; j < columnMapping.sourceColumns.length; j++) {
						if (StringUtils.equalsIgnoreCase(columnName,
								columnMapping.sourceColumns[j].getColumnName())) {
							columnIndexes[i] = j;
							break;
						}
					}
				}
			}
		}
		return this.columns;
	}

	/**
	 * Gets current cursor value as object.
	 * 
	 * @param columnIndex
	 *            Column index.
	 * @return Value.
	 */
	@Override
	public Object getValue(int columnIndex) throws Exception {
		return delegate.getValue(columnIndexes[columnIndex]);
	}

	/**
	 * Gets value at the specified column position.
	 * 
	 * @param columnIndex
	 *            Column position, mapped to the delegate's column.
	 * @param sqlType
	 *            java.sql.Types code to convert the value to.
	 * @return Value.
	 */
	@Override
	public Object getValueAt(int columnIndex, int sqlType) throws Exception {
		return delegate.getValueAt(columnIndexes[columnIndex], sqlType);
	}

	/**
	 * Gets the column count.
	 * 
	 * @return The column count.
	 */
	@Override
	public int getColumnCount() {
		try {
			return getColumns().length;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gets the row count.
	 * 
	 * @return The row count.
	 */
	@Override
	public int getRowCount() throws Exception {
		return delegate.getRowCount();
	}

	/**
	 * Sets the row modification listener; ignored by this table.
	 * 
	 * @param rowListener
	 *            Row listener.
	 */
	@Override
	public void setListener(Consumer rowListener) {
		
	}
}
