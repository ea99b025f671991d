/*
 * Adapts a SQL dialect for a database whose column metadata is read from sys_tablecolumns, adding
 * temp-table creation and change-data-capture merging on top of BaseDialect. Rename statements are
 * rewritten to keep the old catalog and schema before the base translator runs. getColumns builds
 * a parameterized metadata query, and queryColumns and readColumns turn its rows into
 * ColumnMetadata objects; createTempTable and buildSyncStatement both reuse that path to learn a
 * table's shape. applyChanges moves rows from a source table into a target by first closing active
 * target rows with matching keys and then inserting the new versions, while the server's major
 * version picks the temp-table keyword.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

public class SnowflakeAdapter extends BaseDialect {
	public SnowflakeAdapter(MetadataSource connectionConfig) {
		super(connectionConfig);
	}

	/**
	 * Starts from the base capabilities and turns on CREATE TABLE AS and temp-table support,
	 * storing the result in the inherited capabilities field as well as returning it.
	 */
	@Override
	public DriverCapabilities getCapabilities() {
		capabilities = super.getCapabilities();
		capabilities.supportsCreateTableAs = true;
		capabilities.supportsTempTables = true;
		return capabilities;
	}

	/**
	 * Only rename statements are changed; everything else goes straight to the base translator.
	 * The passed statement is modified in place, so a caller that keeps it will see the rewritten
	 * name.
	 */
	@Override
	public String toSql(JoinQueryExpression statement) throws Exception {
		if (statement instanceof TableRequest) {
			TableRequest renameStatement = (TableRequest) statement;

			if (renameStatement.getOperation().getContext() == TableChangeType.RENAME_TABLE) {
				TableName table = renameStatement.getTable();
				TableName renameQuery = ((RenameTableStatement) renameStatement.getOperation()).getQuery();

				// A new name without catalog and schema keeps those of the original table
				if (StringUtils.isNullOrEmpty(renameQuery.getCatalog())) {
					// Both catalog and schema must be empty for the rewrite; a new name that gives
					// a schema but no catalog is passed on unchanged. Example: renaming
					// db.sales.orders to orders_old yields the target db.sales.orders_old.
					if (StringUtils.isNullOrEmpty(renameQuery.getSchema())) {
						renameStatement
								.setOperation(new RenameTableStatement(new TableName(table.getCatalog(), table.getSchema(), renameQuery.getName())));
					}
				}
			}

			return super.toSql(renameStatement);
		}

		return super.toSql(statement);
	}

	/**
	 * Each non-null filter adds one placeholder and one parameter in the same order, so the ?
	 * marks and the parameter list always line up. A null argument drops that filter, while an
	 * empty string still filters on an empty value. Example: catalog null, schema "s" and table
	 * "t" give " WHERE  SchemaName = ? AND  TableName = ?" with the parameters schema and then
	 * table.
	 */
	@Override
	public ColumnMetadata[] getColumns(String catalog, String schema, String table, String columnPattern) throws Exception {
		this.ensureConnected();
		this.log(StringUtils.format("Invoking getColumns({0}, {1}, {2})", new String[] { catalog, schema, table }), 2);
		StringBuilder whereClause = new StringBuilder();
		EmptyList parameters = new EmptyList();
		if (catalog != null) {
			if (whereClause.length() == 0) {
				whereClause.append(" WHERE ");
			}

			whereClause.append(" CatalogName = ?");
			parameters.add(new ValueFormatter2("catalog", catalog));
		}

		if (schema != null) {
			if (whereClause.length() == 0) {
				whereClause.append(" WHERE ");
			} else {
				whereClause.append(" AND ");
			}

			whereClause.append(" SchemaName = ?");
			parameters.add(new ValueFormatter2("schema", schema));
		}

		if (table != null) {
			if (whereClause.length() == 0) {
				whereClause.append(" WHERE ");
			} else {
				whereClause.append(" AND ");
			}

			whereClause.append(" TableName = ?");
			parameters.add(new ValueFormatter2("table", table));
		}

		// With all three arguments null there is no WHERE clause, and every row of
		// sys_tablecolumns is read.
		String sql = "SELECT * FROM sys_tablecolumns" + whereClause.toString();
		return this.queryColumns(sql, parameters);
	}

	/**
	 * The reader is closed in the finally block whether reading succeeds or throws. The success
	 * log line is written only after every row has been read.
	 */
	private ColumnMetadata[] queryColumns(String sql, EmptyList parameters) throws Exception {
		ResultSetReader reader = null;

		ColumnMetadata[] columns;
		try {
			reader = this.executeQuery(sql, parameters);
			columns = this.readColumns(reader);
			this.log("Success getColumns. columnCount:" + columns.length, 5);
		} finally {
			if (reader != null) {
				reader.close();
			}

		}

		return columns;
	}

	/**
	 * Rows become ColumnMetadata objects in the order the reader returns them. A query with no
	 * rows yields a zero-length array, never null, and createTempTable relies on this when it
	 * tests length >= 1.
	 */
	private ColumnMetadata[] readColumns(ResultSetReader reader) throws Exception {
		ArrayList columns = new ArrayList();

		if (columns != null) {

			while (reader.next()) {
				String catalog = reader.getString("CatalogName", "");
				String schema = reader.getString("SchemaName", "");
				String table = reader.getString("TableName", "");
				String columnName = reader.getString("ColumnName", "");
				int dataType = reader.getInt("DataType", -99);
				int length = reader.getInt("Length", 0);
				int scale = reader.getInt("NumericScale", 0);
				boolean nullable = reader.getBoolean("IsNullable", true);
				String description = reader.getString("Description", "");
				int ordinal = reader.getInt("Ordinal", -1);
				boolean autoIncrement = reader.getBoolean("IsAutoIncrement", false);
				boolean generated = reader.getBoolean("IsGeneratedColumn", false);
				boolean readOnly = reader.getBoolean("IsReadOnly", false);
				boolean key = reader.getBoolean("IsKey", false);
				int precision = reader.getInt("NumericPrecision", 0);
				boolean hidden = reader.getBoolean("IsHidden", false);

				String internalType = reader.getString("InternalType", "");
				// Extended properties are stored as a flat name/value list: the key SystemDataType
				// followed by the column's InternalType text.
				List extendedProperties = new ArrayList();
				extendedProperties.add("SystemDataType");
				extendedProperties.add(internalType);
				columns.add(new ColumnMetadata(ordinal, catalog, schema, table, columnName, dataType, 0, length, precision, scale,
						generated, true, hidden, nullable, readOnly, key, autoIncrement, description, null, extendedProperties));
			}
		}

		return (ColumnMetadata[]) columns.toArray(new ColumnMetadata[columns.size()]);
	}

	/**
	 * The server's major version alone picks the keyword. A major version of 21 or higher gives
	 * LOCAL TEMP, and anything lower gives TEMP.
	 */
	@Override
	public String getTempTableKeyword(boolean temporary) throws Exception {
		return this.getServerVersion().major >= 21 ? "LOCAL TEMP" : "TEMP";
	}

	/**
	 * Creates the table from a query and then adds its primary key. The order matters because
	 * ALTER TABLE needs the table to exist, and if the CREATE fails the ALTER is never attempted.
	 * Each name part is normalized, and the whole name is quoted with double quotes. Any failure
	 * is rethrown as ConnectorException2 tagged [CDC Destination], with the original exception
	 * kept as the cause.
	 */
	@Override
	public void createTempTableAs(TableName table, String query, String keyColumns, boolean temporary) throws Exception {
		TableName normalized = new TableName(this.normalizeName(table.getCatalog()), this.normalizeName(table.getSchema()), this.normalizeName(table.getName()));
		String tableName = normalized.getQuoted('"', '"');
		String tableType = "";
		// When temporary is false the keyword stays empty, which gives CREATE  TABLE with a
		// doubled space; SQL treats that space like a single one.
		if (temporary) {
			tableType = this.getTempTableKeyword(true);
		}

		String createSql = "CREATE " + tableType + " TABLE " + tableName + " AS (" + query + ")";

		try {
			this.execute(new ProtocolRequest(new QueryExpression(createSql, null, StatementType.UNKNOWN), 1), null,
					0);
		} catch (Exception e) {
			throw new ConnectorException2("[CDC Destination]",
					"Failed to create the temp table, table: \'" + tableName + "\', error: " + StringUtils.getErrorMessage(e), e);
		}

		// keyColumns is inserted as given, so the caller must pass a ready comma-separated column
		// list such as id, region.
		String primaryKeyClause = "ALTER TABLE " + tableName + " ADD PRIMARY KEY(" + keyColumns + ")";

		try {
			this.execute(new ProtocolRequest(new QueryExpression(primaryKeyClause, null, StatementType.UNKNOWN), 1),
					null, 0);
		} catch (Exception e) {
			throw new ConnectorException2("[CDC Destination]", "Failed to add primary key for the temp table, table: \'"
					+ tableName + "\', error: " + StringUtils.getErrorMessage(e), e);
		}
	}

	/**
	 * Builds an empty temp table with the same columns as original and returns its normalized
	 * name. Dropping an earlier copy is best effort: a failed DROP is only logged, and creation
	 * goes on. Every later failure, including a missing name or a table with no columns, is
	 * wrapped by DataAccessMessages.createException together with the temp table's full name.
	 */
	@Override
	public TableName createTempTable(TableName original, TableName temp, boolean dropExisting, BulkOptions options) throws Exception {
		TableName tempTable = new TableName(this.normalizeName(temp.getCatalog()), this.normalizeName(temp.getSchema()), this.normalizeName(temp.getName()));
		String dropQuery;
		if (dropExisting) {
			String dropClause = tempTable.getFullName();
			dropQuery = StringUtils.format("DROP TABLE IF EXISTS {0}", this.quoteTableName(tempTable));
			QueryExpression dropQueryExpression = new QueryExpression(dropQuery, null, StatementType.UNKNOWN);

			try {
				this.execute(new ProtocolRequest(dropQueryExpression, 1), null, 0);
			} catch (Exception e) {
				this.log(2, "Unable to drop the temp table[{0}], error: {1}",
						new Object[] { dropClause, StringUtils.getErrorMessage(e) });
			}
		}

		try {
			if (original != null && !StringUtils.isNullOrEmpty(original.getName()) && tempTable != null && !StringUtils.isNullOrEmpty(tempTable.getName())) {
				// The columns come from the same sys_tablecolumns query as getColumns, so the
				// original table must already be listed there.
				ColumnMetadata[] createColumns = this.getColumns(original.getCatalog(), original.getSchema(), original.getName(), (String) null);

				if (createColumns != null && createColumns.length >= 1) {

					// Servers at major version 21 or higher get LOCAL TEMP, while older ones pass
					// null instead of a keyword.
					ColumnUtils.createTable(this, tempTable, createColumns, this.getServerVersion().major >= 21 ? "LOCAL TEMP" : null, null, options);
					return tempTable;
				} else {
					throw new Exception("Lack of the column information.");
				}
			} else {
				throw new Exception("Lack of the original table name or temp table name.");
			}
		} catch (Exception e) {
			throw DataAccessMessages.createException(this.getProductName(), "Failed to create the temp table \'{0}\'. Error message: [{1}].",
					new Object[] { tempTable == null ? "" : tempTable.getFullName(), StringUtils.getErrorMessage(e) });
		}
	}

	/**
	 * Merges source rows into target as a history. An UPDATE closes the currently active target
	 * rows whose keys appear in source, and an INSERT then adds the source rows. The UPDATE must
	 * run first: if the order were reversed, freshly inserted rows with _cdatasync_active = 1
	 * would match it and be closed at once.
	 */
	@Override
	public void applyChanges(TableName source, TableName target, BulkOptions options) throws Exception {
		TableName targetTable = new TableName(this.normalizeName(target.getCatalog()), this.normalizeName(target.getSchema()), this.normalizeName(target.getName()));
		TableName sourceTable = new TableName(this.normalizeName(source.getCatalog()), this.normalizeName(source.getSchema()), this.normalizeName(source.getName()));
		String[] keyColumns = options.keyColumns;
		String targetTableName = this.quoteTableName(this.resolveTable(targetTable, tableNameMode));
		String sourceTableName = this.quoteTableName(this.resolveTable(sourceTable, tableNameMode));
		String s = "";
		// Quoted, explicit-column mode reads the target's columns and builds statements with
		// quoted identifiers.
		if (options.quoteIdentifiers && options.explicitColumns) {
			s = this.buildSyncStatement(targetTable, sourceTable, keyColumns, false);
			this.execute(new ProtocolRequest(new QueryExpression(s, null, StatementType.UNKNOWN), 1), null, 0);
			s = this.buildSyncStatement(targetTable, sourceTable, keyColumns, true);
			this.execute(new ProtocolRequest(new QueryExpression(s, null, StatementType.UNKNOWN), 1), null, 0);
		} else if (options.hasOption(4)) {
			s = this.buildSyncSql(targetTableName, sourceTableName, keyColumns, false);
			this.execute(new ProtocolRequest(new QueryExpression(s, null, StatementType.UNKNOWN), 1), null, 0);
		} else {
			s = this.buildSyncSql(targetTableName, sourceTableName, keyColumns, false);
			this.execute(new ProtocolRequest(new QueryExpression(s, null, StatementType.UNKNOWN), 1), null, 0);
			s = this.buildSyncSql(targetTableName, sourceTableName, keyColumns, true);
			this.execute(new ProtocolRequest(new QueryExpression(s, null, StatementType.UNKNOWN), 1), null, 0);
		}

	}

	/**
	 * Builds plain SQL with table and key names inserted unquoted, so they must already be in the
	 * form the server expects. The UPDATE sets _cdatasync_active to 0 and _cdatasync_end to the
	 * source row's _cdatasync_start, for active target rows that match on every key column.
	 * Example: keys id and region give WHERE t.id = s.id AND t.region = s.region AND
	 * t._cdatasync_active = 1.
	 */
	protected String buildSyncSql(String target, String source, String[] keyColumns, boolean insert) throws Exception {
		String sql;

		if (insert) {
			// SELECT * relies on source and target having the same columns in the same order.
			sql = "INSERT INTO " + target + " SELECT * FROM " + source;
			return sql;
		} else {
			StringBuilder tableCur = new StringBuilder().append("UPDATE ").append(target)
					.append(" SET _cdatasync_active = 0, _cdatasync_end = ").append(source).append("._cdatasync_start")
					.append(" FROM ").append(source).append(" WHERE ");

			for (int i = 0; i < keyColumns.length; ++i) {
				if (i != 0) {
					tableCur.append(" AND ");
				}

				tableCur.append(target).append(".").append(keyColumns[i]).append(" = ").append(source).append(".")
						.append(keyColumns[i]);
			}

			tableCur.append(" AND ").append(target).append("._cdatasync_active = 1;");
			return tableCur.toString();
		}
	}

	/**
	 * Quoted variant of buildSyncSql. It reads the target's metadata on each call, so applyChanges
	 * performs two metadata lookups in this mode.
	 */
	protected String buildSyncStatement(TableName target, TableName source, String[] keyColumns, boolean insert) throws Exception {
		ColumnMetadata[] columnList = this.getColumns(target.getCatalog(), target.getSchema(), target.getName(), (String) null);
		String targetName = this.quoteTableName(this.resolveTable(target, tableNameMode));
		String tableListCdur = this.quoteTableName(this.resolveTable(source, tableNameMode));
		StringBuilder whereClauseCur = new StringBuilder();
		int i;
		// The INSERT copies only the newest active version of each key. Subquery [B] takes
		// max(_cdatasync_start) per key as [T], and an [A] row is kept when its start equals [T]
		// and it is active. Example: source rows for id 7 with starts 10 and 20 give [B] = (7,
		// 20), so only the start-20 row is inserted, and only if it is active. Two rows that share
		// the latest start for one key are both inserted.
		if (insert) {
			whereClauseCur.append("INSERT INTO " + targetName + " (");

			// The column list comes from the target, so every target column must also exist in
			// source.
			for (i = 0; i < columnList.length; ++i) {
				whereClauseCur.append(this.quoteIdentifier(columnList[i].getColumnName()));
				if (i != columnList.length - 1) {
					whereClauseCur.append(", ");
				} else {
					whereClauseCur.append(")");
				}
			}

			whereClauseCur.append(" SELECT ");

			for (i = 0; i < columnList.length; ++i) {
				whereClauseCur.append("[A].");
				whereClauseCur.append(this.quoteIdentifier(columnList[i].getColumnName()));
				if (i != columnList.length - 1) {
					whereClauseCur.append(", ");
				}
			}

			whereClauseCur.append(" FROM ").append(tableListCdur).append(" AS [A] ");
			whereClauseCur.append("INNER JOIN (SELECT ");

			for (i = 0; i < keyColumns.length; ++i) {
				if (i != 0) {
					whereClauseCur.append(", ");
				}

				whereClauseCur.append(this.quoteIdentifier(keyColumns[i]));
			}

			whereClauseCur.append(", max(").append(this.quoteIdentifier("_cdatasync_start")).append(") AS [T] FROM ").append(tableListCdur)
					.append(" GROUP BY ");

			for (i = 0; i < keyColumns.length; ++i) {
				if (i != 0) {
					whereClauseCur.append(", ");
				}

				whereClauseCur.append(this.quoteIdentifier(keyColumns[i]));
			}

			whereClauseCur.append(") AS [B] ");
			whereClauseCur.append("ON ");

			for (i = 0; i < keyColumns.length; ++i) {
				if (i != 0) {
					whereClauseCur.append(" AND ");
				}

				whereClauseCur.append("[A].").append(this.quoteIdentifier(keyColumns[i])).append(" = ").append("[B].")
						.append(this.quoteIdentifier(keyColumns[i]));
			}

			whereClauseCur.append(" WHERE [A].").append(this.quoteIdentifier("_cdatasync_start")).append(" = [B].[T] AND [A].")
					.append(this.quoteIdentifier("_cdatasync_active")).append(" = 1;");
		} else {
			// Builds the same UPDATE as buildSyncSql, but every column name goes through
			// quoteIdentifier.
			whereClauseCur.append("UPDATE ").append(targetName).append(" SET ").append(this.quoteIdentifier("_cdatasync_active"))
					.append(" = 0, ").append(this.quoteIdentifier("_cdatasync_end")).append(" = ").append(tableListCdur)
					.append(".").append(this.quoteIdentifier("_cdatasync_start")).append(" FROM ").append(tableListCdur)
					.append(" WHERE ");

			for (i = 0; i < keyColumns.length; ++i) {
				if (i != 0) {
					whereClauseCur.append(" AND ");
				}

				whereClauseCur
						.append(targetName)
						.append(".").append(this.quoteIdentifier(keyColumns[i])).append(" = ").append(tableListCdur).append(".")
						.append(this.quoteIdentifier(keyColumns[i]));
			}

			whereClauseCur
					.append(" AND ").append(targetName).append(".").append(this.quoteIdentifier("_cdatasync_active")).append(" = 1;");
		}

		return whereClauseCur.toString();
	}
}
