/*
 * Runs statements against the connection's execution engine and loads ScalarValue statements into
 * an in-memory column index. prepare normalizes the target table name, switches the statement to a
 * clone carrying that table, registers each non-star column on the table's column index, and
 * builds per-position string converters for certain column types. createResult then branches on
 * the statement type: ScalarValue rows come from literals and parameters or from a source query,
 * create, alter and drop go straight to the engine, and anything else is prepared and executed.
 * columnInfo and columnConverters are only set by prepare, so prepare must run before
 * createResult.
 */
package ObroVo;

import java.sql.Types;
import java.util.Locale;
import java.util.Vector;

class CrmStatement extends CrmBaseStatement {
	private ColumnIndex columnInfo;
	private EncodedStringConverter[] columnConverters;

	/**
	 * Runs initialize, validate and prepare in that order before storing a ResultBuilder in
	 * preparedRequest; no session is returned.
	 */
	@Override
	public ConnectionSession execute() throws Exception {
		initialize();
		validate();
		prepare();
		preparedRequest = new ResultBuilder(connection, new ProtocolRequest(statement, 1));
		return null;
	}

	@Override
	protected void prepare() throws Exception {
		if (statement.getStatement() != null) {
			String txt = statement.getStatement().getTableName();
			if (txt != null) {
				txt = ColumnTypeMapper.normalize(txt);
				if (tableName == null)
					tableName = resolveTableName();
				// Catalog and schema come from the existing tableName, resolved first if still
				// null; only the name part is replaced with the normalized text.
				tableName = new TableName(tableName.getCatalog(), tableName.getSchema(),
						txt);
				if (StringUtils.isEqual("LastResultInfo", txt)) {
					SessionStore ms = connection.getSessionStore();
					if (!ms.contains("LastResultInfo")) {
						ms.initialize();
					}
				}
				// The table is set on a clone, and that clone becomes the statement used from here
				// on.
				QueryExpression q2 = (QueryExpression) statement
						.clone();
				q2.getStatement().setTable(tableName);
				statement = q2;
				if (statement.getStatement() != null) {
					// loadSchema returns null on any metadata failure, and in that case no
					// converters are built.
					ColumnFilter columnFilter = loadSchema();
					ExpressionList elist = statement
							.getStatement().getColumns();
					final int cnt = elist.size();
					// Converter slots match select-list positions one to one so convertParameter
					// can index them by column position; a slot stays null when no conversion
					// applies.
					columnConverters = new EncodedStringConverter[cnt];
					columnInfo = 
							connection
							.getExecutionEngine()
							.getColumnIndex(tableName, true);
					for (int idx = 0; idx < cnt; idx++) {
						ColumnExpression ce = 
								(ColumnExpression) elist
								.get(idx);
						if (ce instanceof AllColumnsExpression)
							continue;
						columnInfo.addAttribute(ce);
						// Only non-parameter columns whose bound value is a String can get a
						// converter.
						if (ce.isParameter()
								|| !(ce.getParameter()
										.getValue() instanceof String))
							continue;
						if (columnFilter != null
								&& columnFilter
										.hasColumn(ce.getName())) {
							ColumnMetadata metadata = columnFilter
									.getColumn(ce.getName());
							// The precision value is compared against java.sql.Types codes, so a
							// String literal gets a converter only when that value is DECIMAL,
							// DOUBLE, FLOAT, TIMESTAMP or DATE.
							int typeCode = metadata.getPrecision();
							if (Types.DECIMAL == typeCode
									|| Types.DOUBLE == typeCode
									|| Types.FLOAT == typeCode
									|| Types.TIMESTAMP == typeCode
									|| Types.DATE == typeCode) {
								final int columnType = metadata.getColumnType();
								columnConverters[idx] = 
										new EncodedStringConverter(
												connection.getPrimaryEndpoint(),
												connection.getSecondaryEndpoint(),
												typeCode,
												columnType);
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected ColumnAlterSpec createResult() throws Exception {
		ExecutionEngine te = connection
				.getExecutionEngine();
		JoinQueryExpression dataRange = statement
				.getStatement();
		if (dataRange instanceof ScalarValue) {
			if (((ScalarValue) dataRange).getSourceQuery() != null) {
				return fetchTempRows(
						(ScalarValue) dataRange,
						columnInfo);
			} else {
				return bindSelectParameters(
						(ScalarValue) dataRange,
						columnInfo);
			}
		}
		// Create, alter and drop return a cursor built with result code 0, while both ScalarValue
		// paths build theirs with code 1.
		if (dataRange instanceof CreateRequest) {
			te.execute((CreateRequest) dataRange);
			CursorFactory cfac = new CursorFactory(connection,
					null).setResultCode(0);
			return cfac.build();
		}
		if (dataRange instanceof AlterRequest) {
			te.execute((AlterRequest) dataRange);
			CursorFactory cfac = new CursorFactory(connection,
					null).setResultCode(0);
			return cfac.build();
		}
		if (dataRange instanceof DropRequest) {
			te.execute((DropRequest) dataRange);
			CursorFactory cfac = new CursorFactory(connection,
					null).setResultCode(0);
			return cfac.build();
		} else {
			// This replaces the preparedRequest stored by execute and runs it with the current
			// parameters and maxRows.
			preparedRequest = te.prepare(
					new ProtocolRequest(statement, mode, null, null));
			return te.execute(preparedRequest, parameters, maxRows);
		}
	}

	/**
	 * Builds one row sized to the column index and puts each value in the slot cLookup.indexOf
	 * gives for its column name. For example, with index columns a, b, c and select columns (c, a)
	 * where a is a parameter, c's literal goes to slot 2, the first bound parameter to slot 0, and
	 * slot 1 stays null from setSize. Parameters are taken in order through pno, and a missing or
	 * null one raises an error naming it.
	 */
	private ColumnAlterSpec bindSelectParameters(
			ScalarValue singleton, ColumnIndex cLookup)
					throws Exception {
		if (columnInfo != null) {
			ExpressionList columns = singleton.getColumns();
			int pno = 0;
			Vector<String> newData = new Vector<String>(cLookup.size());
			newData.setSize(cLookup.size());
			String obj;
			for (int idx = 0; idx < columns.size(); idx++) {
				ColumnExpression column = (ColumnExpression) columns
						.get(idx);
				final int offset = cLookup.indexOf(column.getName());
				if (column.isParameter()) {
					if (pno >= parameters.size()) {
						throw new ConnectorException2(
								"CDataStatement",
								Messages.format(
										"Unable to bind the parameter: {0}.",
										new Object[] { ((ParameterInfo) column
												.getValueExpression()).getName() }));
					}
					ValueFormatter2 ot = parameters
					.get(pno);
					pno++;
					if (ot == null) {
						throw new ConnectorException2(
								"CDataStatement",
								Messages.format(
										"Unable to bind the parameter: {0}.",
										new Object[] { ((ParameterInfo) column
												.getValueExpression()).getName() }));
					} else
						obj = BoundParameter.format(
								ot.getValue(), null,
								this.connection.getConnectionPool(),
								Locale.getDefault());
				} else {
					obj = convertParameter(column, idx);
				}
				// A null value is stored as EmptyValue.VALUE.
				newData.set(offset, obj == null
						? EmptyValue.VALUE
								: obj);
			}
			cLookup.load(newData);
		}
		CursorFactory cfac = new CursorFactory(connection,
				null).setResultCode(1);
		return cfac.build();
	}

	/**
	 * Runs the source query and copies each result row by position into a new row of the column
	 * index.
	 */
	private ColumnAlterSpec fetchTempRows(
			ScalarValue singleton, ColumnIndex cLookup)
					throws Exception {
		if (columnInfo != null) {
			QueryExpressionNode f = singleton.getSourceQuery();
			QueryExpression mainTable = new QueryExpression(f);
			ColumnAlterSpec st = new StatementCreator()
					.createDescriptorFor(connection, mainTable).execute(parameters);
			while (st.next()) {
				ExpressionList columns = expandStarColumns(f);
				// After star expansion, the select list must have exactly as many columns as the
				// index, or the row is rejected with an error.
				if (columns.size() != cLookup.size()) {
					throw Messages.create("MemoryDbStatement",
							"The query column count doesn't match the column count in the #TEMP table", new Object[] {});
				}
				Vector<String> newData = new Vector<String>(cLookup.size());
				newData.setSize(cLookup.size());
				for (int idx = 0; idx < columns.size(); idx++) {
					newData.set(idx,
							(String) st.getValueAt(idx, 12));
				}
				cLookup.load(newData);
			}
		}
		CursorFactory cfac = new CursorFactory(connection,
				null).setResultCode(1);
		return cfac.build();
	}

	/**
	 * Requests only column metadata, with no indexes or keys, for the normalized table name. Any
	 * failure is logged as an error and yields null.
	 */
	private ColumnFilter loadSchema() {
		String txt = tableName.getName();
		if (txt != null) {
			txt = ColumnTypeMapper.normalize(txt);
		}
		MetadataOptions mdo = new MetadataOptions();
		mdo.includeColumns = true;
		mdo.includeIndexes = false;
		mdo.includeKeys = false;
		try {
			ColumnMetadata[] ctc = connection
					.getColumns(tableName.getCatalog(),
							tableName.getSchema(), txt,
							mdo);
			ColumnFilter columnInfo = new ColumnFilter(
					ctc);
			return columnInfo;
		} catch (Exception ignore) {
			connection
			.logEvent(1, LogCategory.ERROR,
					StringUtils.getMessage(ignore));
		}
		return null;
	}

	/**
	 * Returns null for NULL-typed values. A String with a converter at this select-list position
	 * is encoded by that converter, and any other value goes through getString.
	 */
	private String convertParameter(ColumnExpression column, int idx)
			throws Exception {
		BoundParameter cs = column.getParameter();
		Object value = cs.getValue();
		if (cs.getDataType() == DataType.NULL) {
			return null;
		}
		if (value instanceof String && columnConverters[idx] != null) {
			return columnConverters[idx]
					.encode((String) value);
		} else {
			return cs.getString((String) null);
		}
	}

	/*
	 * Expands the '*' entries of the query's select list into the real
	 * columns of the table.
	 */
	private ExpressionList<ColumnExpression> expandStarColumns(QueryExpressionNode expr)
			throws Exception {
		ExpressionList<ColumnExpression> expanded = new ExpressionList<ColumnExpression>();
		ExpressionList columns = expr.getColumns();
		for (int idx = 0; idx < columns.size(); idx++) {
			ColumnExpression column = (ColumnExpression) columns.get(idx);
			if (column instanceof AllColumnsExpression) {
				ColumnMetadata[] mdc;
				// A temp table's star expands from the column index's own metadata, while other
				// tables are looked up on the connection by catalog, schema and name.
				if (TableUtil.isTempTable(expr.getTableName())) {
					mdc = columnInfo.getColumns();
				} else {
					TableName it = expr
							.getTable();
					mdc = connection.getColumns(
							it.getCatalog(), it.getSchema(),
							it.getName());
				}
				for (ColumnMetadata mdc2 : mdc) {
					expanded.add(
							new ColumnReference(
									mdc2.getColumnName()));
				}
			} else {
				expanded.add(column);
			}
		}
		return expanded;
	}
}
