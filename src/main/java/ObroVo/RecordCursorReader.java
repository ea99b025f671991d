/*
 * Reads records from a RecordReader that delivers batches of rows. Rows marked "@isschema"
 * describe columns, and the rows that follow them are data. open loads the first batch, resolves
 * the owner table and builds a cursor from the schema and data rows found at rowIndex. next steps
 * that cursor and, once it is exhausted, reads further batches until one yields a row. Iteration
 * stops at a batch that begins with schema rows, and nextResultSet then builds a cursor for that
 * batch. rows and rowIndex are the shared read position across these methods.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

class RecordCursorReader extends BaseCursor implements RecordIterator {
	private RecordReader source;
	private List<ConnectionProperties2> rows;
	private int rowIndex = -1;
	private ProtocolRequest context;
	private ColumnFilter store;
	private TableName owner;

	public RecordCursorReader(ClientConfig config, RecordReader source,
			ProtocolRequest context) {
		super(config, null);
		this.source = source;
		this.context = context;
	}

	public void open() throws Exception {
		loadNextBatch();
		// The owner is resolved before createCursor because cursor creation uses it.
		this.owner = resolveOwner(this.context);
		cursor = createCursor();

		if (cursor != null)
			columns = cursor.getColumns();
	}

	@Override
	public boolean nextResultSet() throws Exception {
		if (cursor != null) {
			cursor.close();
			cursor = null;
			columns = null;
		}

		loadNextBatch();
		// rows is null only when the reader has no further batches.
		if (rows == null) {
			return false;
		}

		cursor = createCursor();
		columns = cursor.getColumns();
		return true;
	}

	@Override
	public boolean isRowSource() {
		if (cursor instanceof RowSource) {
			return true;
		}
		return false;
	}

	@Override
	public boolean moveFirst() throws Exception {
		return super.moveFirst();
	}

	@Override
	public boolean next() throws Exception {
		if (cursor == null) {
			return false;
		}

		if (cursor.next()) {
			return true;
		}

		// Each new batch replaces rows and closes the old cursor, and empty batches are skipped. A
		// batch starting with a schema row ends this result set so that nextResultSet can build a
		// cursor for it. Any other batch is wrapped with the current store.
		while (source.moveNext()) {
			List<ConnectionProperties2> tempRows = source.readNext();
			if (tempRows.size() > 0) {
				setRows(tempRows);

				if (tempRows.get(0).getProperty("@isschema") != null) {
					return false;
				} else {
					cursor = new CursorFactory(config, null).create(store,
							readDataRows(), owner);
					if (cursor.next())
						return true;
				}
			}
		}

		// Once the source is exhausted, the last cursor is closed and next keeps returning false.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		return false;
	}

	@Override
	public boolean moveTo(int n) throws Exception {
		return super.moveTo(n);
	}

	@Override
	public void close() throws Exception {
		super.close();
	}

	private void loadNextBatch() throws Exception {
		// The first call reads a batch without calling moveNext. Later calls keep the current
		// batch while unread rows remain, advance the source when none remain, or set rows to null
		// when the source is exhausted.
		if (rows == null) // first run
		{
			rows = source.readNext();
			rowIndex = 0;
			return;
		}

		if (rowIndex < rows.size()) {
			return;
		} else if (!source.moveNext()) {
			rows = null;
			return;
		} else {
			rows = source.readNext();
			rowIndex = 0;
		}
	}

	private ColumnAlterSpec createCursor() throws Exception {
		List<ConnectionProperties2> schemaRows = readSchemaRows();
		List<ConnectionProperties2> dataRows = readDataRows();
		CursorFactory cursorFactory = new CursorFactory(config, null);

		// Without schema rows, columns come from the reader's filter. If that filter is empty, a
		// SkipCursor over the data rows is returned, positioned before the first row.
		if (schemaRows == null) {
			store = this.source.getFilter();
			if (store.isEmpty()) {
				SkipCursor skipCursor = new SkipCursor(null, null, dataRows);
				skipCursor.setPosition(-1);
				return skipCursor;
			}

			return cursorFactory.create(store, dataRows, owner);
		}

		// Schema rows are resolved into column metadata for the owner's name, and those columns
		// become the store for the query cursor.
		ColumnMetadata[] columns = ColumnResolver.resolve(config,
				this.owner.getName(), schemaRows);
		store = new ColumnFilter(columns);
		return cursorFactory.createForQuery(context.getConnection(), store, dataRows, owner);
	}

	private void setRows(List<ConnectionProperties2> rows) throws Exception {
		this.rows = rows;
		this.rowIndex = 0;
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception x) {
			} finally {
				cursor = null;
			}
		}
	}

	private List<ConnectionProperties2> readSchemaRows() throws Exception {
		List<ConnectionProperties2> schemaRows = null;
		// Collects consecutive schema rows starting at rowIndex. A later row marked "@start" ends
		// the group, because it begins the next result set. The method returns null when the row
		// at rowIndex is not a schema row.
		while (rowIndex < rows.size()) {
			ConnectionProperties2 tempRow = rows
					.get(rowIndex);
			if (tempRow.getProperty("@isschema") != null) {
				if (schemaRows == null) {
					schemaRows = new ArrayList<ConnectionProperties2>();
				}
				if (tempRow.getProperty("@start") != null) {
					if (schemaRows.size() > 0)
						break;
				}

				schemaRows.add(tempRow);
				++rowIndex;
				continue;
			}

			break;
		}

		return schemaRows;
	}

	/**
	 * Collects rows up to the next schema row or the end of the batch, advancing rowIndex past
	 * them.
	 */
	private List<ConnectionProperties2> readDataRows() throws Exception {
		List<ConnectionProperties2> schemaRows = new ArrayList<ConnectionProperties2>();
		while (rowIndex < rows.size()) {
			ConnectionProperties2 tempRow = rows
					.get(rowIndex);
			if (tempRow.getProperty("@isschema") != null) {
				break;
			}

			schemaRows.add(tempRow);
			++rowIndex;
		}

		return schemaRows;
	}

	/**
	 * Uses the query's table, else the "SpName" attribute, else a table named "DUMMY". Errors
	 * while reading the attribute are ignored.
	 */
	private static TableName resolveOwner(ProtocolRequest q) throws Exception {
		QueryExpression sql = q.getConnection();
		if (sql.getTable() != null) {
			return sql.getTable();
		}

		try {
			TableName spName = (TableName) q.getAttributes().get("SpName");
			if (spName != null) {
				return spName;
			}
		} catch (Exception x) {
		}

		return new TableName("DUMMY");
	}
}
