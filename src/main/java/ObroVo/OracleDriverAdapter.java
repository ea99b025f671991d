/*
 * Adapts a generic SQL dialect to an Oracle server reached through the OCI driver class named in
 * createDriver. It reports capability flags and a catalog of type mappings, reads column metadata,
 * rewrites queries into ROWNUM-paged SQL, and runs a bulk-load path built on global temporary
 * tables and a MERGE statement. initialize derives the table-name length cap from the server
 * version, and that cap is then applied wherever table names are shortened. Writes are bracketed:
 * preWrite disables the target's indexes and primary key and records them in disabledIndexes, and
 * postWrite re-enables and removes those records. Tables that createTempTable registered in
 * tempTables skip both steps.
 */
package ObroVo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class OracleDriverAdapter extends BaseDialect {
	protected DialectSettings settings;

	/**
	 * Holds 0 until initialize runs with isUpdate true; after that it lies between 1 and the
	 * version cap whenever the property parses to a value in that range, and it equals the cap
	 * otherwise (-1 or larger values are clamped).
	 */
	private int tableNameMaxSize = 0;

	/**
	 * One entry per index found by preWrite: ownerName is the table name (not the schema),
	 * objectName the index name, and fieldName the constraint type, where "P" marks a primary key.
	 * postWrite removes each entry once it has been re-enabled.
	 */
	private Vector<NameTriple> disabledIndexes = new Vector<NameTriple>();
	/**
	 * Stays null until the first successful createTempTable; it then holds the length-limited
	 * names of the temp tables, which preWrite, postWrite and truncateTempTable test for
	 * membership.
	 */
	private List<String> tempTables = null;

	/**
	 * Built lazily by the first getRequestExecutor call, reused for every later call, and closed
	 * by close().
	 */
	private RequestExecutor fetchStrategy;
	private boolean streamingEnabled = true;

	/**
	 * Starts true and createTempTable sets it true again; preWrite and postWrite only skip a
	 * registered temp table while it is true.
	 */
	private boolean tempTableMode = true;

	public OracleDriverAdapter(MetadataSource connection) {
		super(connection);
	}

	@Override
	protected void initialize(boolean isUpdate) throws Exception {
		super.initialize(isUpdate);
		getCapabilities().dialectKind = DriverCapabilities.ORACLE;

		if (!isUpdate)
			return;

		// Servers before major version 12 get a 30-character cap and 12 or later get 128. For
		// example, version 19.x with the property "200" gives 128, and with "64" it gives 64.
		int maximumTableLength = 30;

		DatabaseVersion serverVersion = getServerVersion();
		if (serverVersion.major >= 12) {
			maximumTableLength = 128;
		}

		// TABLENAME_MAX_SIZE
		String tableMaxSizeString = getProperty("tablenamemaxsize");
		// The cap is passed as the fallback, so a missing property yields the version cap.
		tableNameMaxSize = StringUtils.toInt(tableMaxSizeString, maximumTableLength);
		if (tableNameMaxSize > maximumTableLength || tableNameMaxSize == -1)
			tableNameMaxSize = maximumTableLength;
	}

	@Override
	public DriverCapabilities getCapabilities() {
		// Each call reassigns the inherited capabilities field and forces these flags. readColumn
		// and describeColumns read useLocalDateTime through this method, so they always see true.
		capabilities = super.getCapabilities();
		capabilities.dialectKind = DriverCapabilities.ORACLE;
		capabilities.useLocalDateTime = true;
		capabilities.useDateTimeOffset = true;
		return capabilities;
	}

	@Override
	public DatabaseVersion getServerVersion() throws Exception {
		if (cachedVersion != null)
			return cachedVersion;

		cachedVersion = queryServerVersion();
		return cachedVersion;
	}

	/**
	 * Runs the query, takes only the first row and splits its VERSION text on '.', keeping the
	 * first two parts; for example "19.0.0.0.0" becomes major 19, minor 0. Any failure, including
	 * a malformed string, is rethrown wrapped. When no row comes back, the method falls back to
	 * 12.0.
	 */
	private DatabaseVersion queryServerVersion() throws ConnectorException2 {
		ConnectionSession sesHandle = null;
		ColumnAlterSpec resultSet = null;
		try {
			String query = "SELECT VERSION FROM PRODUCT_COMPONENT_VERSION WHERE PRODUCT LIKE 'Oracle%'";

			sesHandle = prepare(new ProtocolRequest(QueryExpression.parse(query), 1));
			resultSet = executeQuery(sesHandle, null, 0);
			if (resultSet.next()) {
				String versionStr = (String) resultSet.getValue(0);
				log(5, "Current database version: ", new String[] { versionStr });

				String[] arrStr = StringUtils.split(versionStr, '.');
				return new DatabaseVersion(StringUtils.parseInt(arrStr[0]), StringUtils.parseInt(arrStr[1]));
			}
		} catch (Exception e) {
			throw new ConnectorException2("[Oracle]", "Failed to check the database version", e);
		} finally {
			// The result is closed before the session, and close errors are swallowed so they
			// cannot replace the real exception or the returned version.
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception ignored) {
				}
			}

			if (sesHandle != null) {
				try {
					sesHandle.close();
				} catch (Exception ignored) {
				}
			}
		}

		return new DatabaseVersion(12, 0);
	}

	@Override
	public ColumnMetadata[] getColumns(String catalogName, String schemaName, String tableName, String columnNamePattern)
			throws Exception {
		ensureConnected();

		log(StringUtils.format("Invoking getColumns({0}, {1}, {2})", new String[] { catalogName, schemaName, tableName }), 2);
		return loadColumns(catalogName, schemaName, tableName);
	}

	@Override
	protected ConnectionBase2 createDriver(String connString, String driverVersion, HashMap<String, String> clientSettings)
			throws Exception {
		return ConnectionBase2.create("cdata.jdbc.oracleoci.OracleOciDriver");
	}

	@Override
	protected RowConverter createRowConverter() {
		return new SqlExpressionRewriter(this, tableNameMaxSize, false, true);
	}

	@Override
	protected Vector getTypeInfo() {
		Vector dataTypes = new Vector();

		// varchar
		TypeInfo dataType1 = new TypeInfo();
		dataType1.typeName = "VARCHAR2";
		dataType1.dataType = Types.VARCHAR;
		dataType1.precision = 4000;
		dataType1.createFormat = "VARCHAR2({0})";
		dataType1.createParams = "length";
		dataType1.localTypeName = "VARCHAR";
		dataType1.fixedSize = false;
		dataType1.searchable = true;

		dataType1.defaultPrecision = null;

		dataType1.defaultScale = null;

		dataTypes.add(dataType1);

		// Longvarchar
		TypeInfo dataType2 = new TypeInfo();
		// Long text is reported as JDBC VARCHAR with unbounded precision, but it is created as
		// CLOB with no length argument.
		dataType2.typeName = "CLOB";
		dataType2.dataType = Types.VARCHAR;
		dataType2.precision = Integer.MAX_VALUE;
		dataType2.createFormat = "CLOB";
		dataType2.createParams = null;
		dataType2.localTypeName = "VARCHAR";
		dataType2.fixedSize = true;
		dataType2.searchable = true;

		dataType2.defaultPrecision = null;

		dataType2.defaultScale = null;

		dataTypes.add(dataType2);

		// char
		TypeInfo dataType3 = new TypeInfo();
		dataType3.typeName = "CHAR";
		dataType3.dataType = Types.CHAR;
		dataType3.precision = 255;
		dataType3.createFormat = "CHAR({0})";
		dataType3.createParams = "length";
		dataType3.localTypeName = "CHAR";
		dataType3.fixedSize = false;
		dataType3.searchable = true;

		dataType3.defaultPrecision = null;

		dataType3.defaultScale = null;

		dataTypes.add(dataType3);

		// Longchar
		TypeInfo dataType4 = new TypeInfo();
		// A second VARCHAR2 entry backs JDBC CHAR with unbounded precision, and nativeType records
		// that the server type is VARCHAR.
		dataType4.typeName = "VARCHAR2";
		dataType4.nativeType = Types.VARCHAR;
		dataType4.dataType = Types.CHAR;
		dataType4.precision = Integer.MAX_VALUE;
		dataType4.createFormat = "VARCHAR2({0})";
		dataType4.createParams = "length";
		dataType4.localTypeName = "CHAR";
		dataType4.fixedSize = false;
		dataType4.searchable = true;

		dataType4.defaultPrecision = null;

		dataType4.defaultScale = null;

		dataTypes.add(dataType4);

		// bit
		TypeInfo dataType5 = new TypeInfo();
		// Booleans are stored as NUMBER; convertValue turns true and false into 1 and 0 to match
		// this mapping.
		dataType5.typeName = "NUMBER";
		dataType5.nativeType = Types.DECIMAL;
		dataType5.dataType = Types.BOOLEAN;
		dataType5.precision = 38;
		dataType5.createFormat = "NUMBER";
		dataType5.createParams = null;
		dataType5.localTypeName = "BIT";
		dataType5.fixedSize = true;
		dataType5.searchable = true;

		dataType5.defaultPrecision = null;

		dataType5.defaultScale = null;

		dataTypes.add(dataType5);

		// Byte Binary
		TypeInfo dataType6 = new TypeInfo();
		// Both BINARY and VARBINARY map to BLOB, so no length is applied to either.
		dataType6.typeName = "BLOB";
		dataType6.dataType = Types.BINARY;
		dataType6.precision = Integer.MAX_VALUE;
		dataType6.createFormat = "BLOB";
		dataType6.createParams = null;
		dataType6.localTypeName = "BINARY";
		dataType6.fixedSize = true;
		dataType6.searchable = true;

		dataType6.defaultPrecision = null;

		dataType6.defaultScale = null;

		dataTypes.add(dataType6);

		// VarByte Binary
		TypeInfo dataType7 = new TypeInfo();
		dataType7.typeName = "BLOB";
		dataType7.dataType = Types.VARBINARY;
		dataType7.precision = Integer.MAX_VALUE;
		dataType7.createFormat = "BLOB";
		dataType7.createParams = null;
		dataType7.localTypeName = "VARBINARY";
		dataType7.fixedSize = true;
		dataType7.searchable = true;

		dataType7.defaultPrecision = null;

		dataType7.defaultScale = null;

		dataTypes.add(dataType7);

		// bigint
		TypeInfo dataType8 = new TypeInfo();
		dataType8.typeName = "NUMBER";
		dataType8.dataType = Types.BIGINT;
		dataType8.precision = 38;
		dataType8.createFormat = "NUMBER";
		dataType8.createParams = null;
		dataType8.localTypeName = "BIGINT";
		dataType8.fixedSize = true;
		dataType8.searchable = true;

		dataType8.defaultPrecision = null;

		dataType8.defaultScale = null;

		dataTypes.add(dataType8);

		// integer
		TypeInfo dataType9 = new TypeInfo();
		dataType9.typeName = "NUMBER";
		dataType9.dataType = Types.INTEGER;
		dataType9.precision = 38;
		dataType9.createFormat = "NUMBER";
		dataType9.createParams = null;
		dataType9.localTypeName = "INTEGER";
		dataType9.fixedSize = true;
		dataType9.searchable = true;

		dataType9.defaultPrecision = null;

		dataType9.defaultScale = null;

		dataTypes.add(dataType9);

		// smallint
		TypeInfo dataType10 = new TypeInfo();
		dataType10.typeName = "NUMBER";
		dataType10.dataType = Types.SMALLINT;
		dataType10.precision = 38;
		dataType10.createFormat = "NUMBER";
		dataType10.createParams = null;
		dataType10.localTypeName = "SMALLINT";
		dataType10.fixedSize = true;
		dataType10.searchable = true;

		dataType10.defaultPrecision = null;

		dataType10.defaultScale = null;

		dataTypes.add(dataType10);

		// float
		TypeInfo dataType11 = new TypeInfo();
		dataType11.typeName = "NUMBER";
		dataType11.dataType = Types.FLOAT;
		dataType11.precision = 38;
		dataType11.createFormat = "NUMBER";
		dataType11.createParams = null;
		dataType11.localTypeName = "FLOAT";
		dataType11.fixedSize = true;
		dataType11.searchable = true;

		dataType11.defaultPrecision = null;

		dataType11.defaultScale = null;

		dataTypes.add(dataType11);

		// double
		TypeInfo dataType12 = new TypeInfo();
		dataType12.typeName = "NUMBER";
		dataType12.dataType = Types.DOUBLE;
		dataType12.precision = 38;
		dataType12.createFormat = "NUMBER";
		dataType12.createParams = null;
		dataType12.localTypeName = "DOUBLE";
		dataType12.fixedSize = true;
		dataType12.searchable = true;

		dataType12.defaultPrecision = null;

		dataType12.defaultScale = null;

		dataTypes.add(dataType12);

		// decimal
		TypeInfo dataType13 = new TypeInfo();
		dataType13.typeName = "NUMBER";
		dataType13.dataType = Types.DECIMAL;
		dataType13.precision = 38;
		dataType13.createFormat = "NUMBER";
		dataType13.createParams = null;
		dataType13.localTypeName = "DECIMAL";
		dataType13.fixedSize = true;
		dataType13.searchable = true;

		dataType13.defaultPrecision = null;

		dataType13.defaultScale = null;

		dataTypes.add(dataType13);

		// date
		TypeInfo dataType14 = new TypeInfo();
		dataType14.typeName = "DATE";
		dataType14.dataType = Types.DATE;
		dataType14.precision = 7;
		dataType14.createFormat = "DATE";
		dataType14.createParams = null;
		dataType14.localTypeName = "DATE";
		dataType14.fixedSize = true;
		dataType14.searchable = true;

		dataType14.defaultPrecision = null;

		dataType14.defaultScale = null;

		dataTypes.add(dataType14);

		// time
		TypeInfo dataType15 = new TypeInfo();
		// JDBC TIME has no native column here and is created as TIMESTAMP, the same as the
		// timestamp entry below.
		dataType15.typeName = "TIMESTAMP";
		dataType15.dataType = Types.TIME;
		dataType15.precision = 11;
		dataType15.createFormat = "TIMESTAMP";
		dataType15.createParams = null;
		dataType15.localTypeName = "TIME";
		dataType15.fixedSize = true;
		dataType15.searchable = true;

		dataType15.defaultPrecision = null;

		dataType15.defaultScale = null;

		dataTypes.add(dataType15);
		
		// timestamp
		TypeInfo dataType16 = new TypeInfo();
		dataType16.typeName = "TIMESTAMP";
		dataType16.dataType = Types.TIMESTAMP;
		dataType16.precision = 11;
		dataType16.createFormat = "TIMESTAMP";
		dataType16.createParams = null;
		dataType16.localTypeName = "TIMESTAMP";
		dataType16.fixedSize = true;
		dataType16.searchable = true;

		dataType16.defaultPrecision = null;

		dataType16.defaultScale = null;

		dataTypes.add(dataType16);

		// uuid
		TypeInfo dataType17 = new TypeInfo();
		// UUIDs are stored as 36-character text and marked not searchable; convertValue passes
		// them as strings.
		dataType17.typeName = "VARCHAR2(36)";
		dataType17.dataType = ColumnTypeMapper.UUID;
		dataType17.precision = 36;
		dataType17.createFormat = "VARCHAR2({0})";
		dataType17.createParams = null;
		dataType17.localTypeName = "UUID";
		dataType17.fixedSize = false;
		dataType17.searchable = false;

		dataType17.defaultPrecision = null;

		dataType17.defaultScale = null;

		dataTypes.add(dataType17);

		return dataTypes;
	}

	/**
	 * Builds one ColumnMetadata from the current reader row. Catalog, schema and table fall back
	 * to the caller's arguments, DataType falls back to -99 and Length to 2000. attributes is a
	 * flat list of alternating keys and values.
	 */
	protected ColumnMetadata readColumn(ResultSetReader reader, String catalogName, String schemaName, String tableName,
			List<String> semiColonTokenized, List<String> geometryColumns) throws Exception {
		String catalog = reader.getString("CatalogName", catalogName);
		String schema = reader.getString("SchemaName", schemaName);
		String table = reader.getString("TableName", tableName);
		String column = reader.getString("ColumnName");
		int dataType = reader.getInt("DataType", -99);
		int maxLen = reader.getInt("Length", 2000);
		// The searchable flag is computed from the same DataType column, again with -99 as the
		// fallback.
		String hit = getSearchable(reader.getInt("DataType", -99), "");

		List attributes = new ArrayList();
		attributes.add("SystemDataType");
		String systemDataType = reader.getString("DataTypeName");
		attributes.add(systemDataType);

		if (getCapabilities().useLocalDateTime) {
			// These patterns match "DATE", "TIMESTAMP" and forms like "TIMESTAMP(6)", but not
			// "TIMESTAMP(6) WITH TIME ZONE". Only the plain types get the LocalDateTime marker.
			if (systemDataType.matches("^TIMESTAMP(?:\\(\\d+\\))?$") || systemDataType.matches("^DATE(?:\\(\\d+\\))?$")) {
				attributes.add("LocalDateTime");
				attributes.add("true");
			}
		}

		// Each geometry column name is added as a key, and its value is read from the reader
		// column of the same name.
		if (geometryColumns != null && geometryColumns.size() > 0) {
			for (int i = 0; i < geometryColumns.size(); ++i) {
				attributes.add(geometryColumns.get(i));
				attributes.add(reader.getString(geometryColumns.get(i)));
			}
		}

		attributes.add("isSearchable");
		attributes.add(hit);
		attributes.add("IsPseudoColumn");
		attributes.add(reader.getString("IsPseudoColumn"));

		int ordinal = reader.getInt("Ordinal");
		int precision = 0;
		precision = reader.getInt("NumericPrecision");
		int scale = reader.getInt("NumericScale");
		boolean isAutoIncrement = false;
		isAutoIncrement = reader.getBoolean("IsGeneratedColumn");
		boolean isCaseSensitivity = true;
		boolean isCurrency = false;
		isCurrency = reader.getBoolean("IsHidden");
		boolean isNullable = false;
		// true is the fallback, so a missing or unparseable IsNullable value counts as nullable.
		isNullable = StringUtils.toBoolean(reader.getString("IsNullable"), true);
		boolean isReadOnly = false;
		isReadOnly = reader.getBoolean("IsReadOnly");
		boolean isPrimaryKey = false;
		// A column is a key if the row says IsKey, or if its name appears in semiColonTokenized.
		// With a null list, only IsKey counts.
		isPrimaryKey = (reader.getBoolean("IsKey") ? true : (semiColonTokenized == null ? false : semiColonTokenized.contains(column)));
		boolean isSigned = false;
		isSigned = reader.getBoolean("IsAutoIncrement");
		return new ColumnMetadata(ordinal, catalog, schema, table, column, dataType, 0, maxLen, precision, scale,
				isAutoIncrement, isCaseSensitivity, isCurrency, isNullable, isReadOnly, isPrimaryKey, isSigned,
				reader.getString("Description"), null, attributes);
	}

	@Override
	public ColumnAlterSpec executeQuery(ConnectionSession ch, EmptyList queryParams, int fetchDepth) throws Exception {
		if (ch.getRequest().getConnection().getType() == StatementType.DROP) {
			DropRequest dropRequest = ch.getRequest().getConnection().getDropTable();
			if (dropRequest != null && StringUtils.equalsIgnoreCase("TABLE", dropRequest.getObjectType())) {
				truncateTempTable(dropRequest.getTable());
			}
		}

		return super.executeQuery(ch, queryParams, fetchDepth);
	}

	@Override
	protected List<ColumnInfo5> describeColumns(ResultSet srcResultSet, JoinQueryExpression qe) throws Exception {
		ResultSetMetaData metaData = srcResultSet.getMetaData();

		int columnCount = srcResultSet.getMetaData().getColumnCount();

		List<ColumnInfo5> fields = new ArrayList<ColumnInfo5>();

		for (int i = 0; i < columnCount; ++i) {
			int col = i + 1;

			String catalogName = null;
			// Failures reading the catalog name are swallowed and leave it null, so metadata
			// reading continues.
			try {
				catalogName = metaData.getCatalogName(col);
			} catch (Throwable th) {
			}

			String schemaName = metaData.getSchemaName(col);

			String tableName = null;
			String tableAlias = null;
			// The parsed query is used to find table and alias only when its column count equals
			// the result's column count, which keeps index i aligned with the query's select list.
			if (qe != null && qe.getColumns() != null && qe.getColumns().size() == columnCount) {
				TableName tbAlias = getTableForColumn(qe, i);
				if (tbAlias != null) {
					tableName = tbAlias.getName();
					tableAlias = tbAlias.getAlias();
				}
			}

			// Otherwise the driver's table name is used, with an empty string for null, and the
			// alias is set to that same name.
			if (tableName == null) {
				tableName = metaData.getTableName(col) == null ? "" : metaData.getTableName(col);
				tableAlias = tableName;
			}

			String name = metaData.getColumnLabel(col);
			boolean isHidden = false;

			int dataType = mapColumnType(metaData.getColumnType(col));
			String dataTypeName = ColumnTypeMapper.getTypeName(dataType);
			// Matching on the driver's type name lets "uniqueidentifier" or "UUID" columns
			// override the mapped JDBC type.
			if (StringUtils.equalsIgnoreCase("uniqueidentifier", metaData.getColumnTypeName(col))
					|| StringUtils.equalsIgnoreCase("UUID", metaData.getColumnTypeName(col))) {
				dataTypeName = "UUID";
				dataType = ColumnTypeMapper.UUID;
			}

			List attributes = new ArrayList();
			// Unlike readColumn, the SystemDataType attribute here holds the mapped type name,
			// while the LocalDateTime test below uses the driver's raw type name.
			attributes.add("SystemDataType");
			attributes.add(dataTypeName);

			String systemDataType = metaData.getColumnTypeName(i + 1);
			if (getCapabilities().useLocalDateTime) {
				if (systemDataType.matches("^TIMESTAMP(?:\\(\\d+\\))?$")
						|| systemDataType.matches("^DATE(?:\\(\\d+\\))?$")) {
					attributes.add("LocalDateTime");
					attributes.add("true");
				}
			}

			// Any nullability other than columnNoNulls, including columnNullableUnknown, is
			// reported as nullable. The label fills both name slots.
			fields.add(new ColumnInfo5(col - 1, catalogName, schemaName, tableName, tableAlias, name, name,
					dataType, 0, metaData.getColumnDisplaySize(col), metaData.getPrecision(col), metaData.getScale(col),
					false, false, false, metaData.isNullable(col) != ResultSetMetaData.columnNoNulls,
					metaData.isReadOnly(col), isHidden, metaData.isAutoIncrement(col), null, null, attributes));
		}

		return fields;
	}

	@Override
	public AlterTableResult alterTable(ColumnAlterSpec srcResultSet, TableName t, BulkOptions options) throws Exception {
		BulkOptions bulkInsertOptions = options.copy();
		if (bulkInsertOptions.hasMode(1) && bulkInsertOptions.hasOption(32)) {
			bulkInsertOptions.flags &= ~32;
			log(2, LogCategory.METADATA.forSource(getLogName()), "The column data type alteration is disabled.", new Object[0]);
		}

		return super.alterTable(srcResultSet, t, bulkInsertOptions);
	}

	@Override
	public void mergeTempTable(TableName targetTable, TableName fromRawTableName, BulkOptions options) throws Exception {
		if (!supportsMerge()) {
			throw new UnsupportedFeatureException(DataAccessMessages.formatMessage("The merge operation is not supported in {0} data base.",
					new Object[] { getProductName() }));
		}

		// Columns are read from fromRawTableName, so its column order fixes the positions stored
		// in primaryKeys.
		ColumnMetadata[] columns = getColumns(fromRawTableName.getCatalog(), fromRawTableName.getSchema(), fromRawTableName.getName(),
				(String) null);

		List<String> columnNames = new ArrayList<String>();
		List<Integer> pkList = new ArrayList<Integer>();
		for (int i = 0, count2 = columns.length; i < count2; ++i) {
			ColumnMetadata column = columns[i];
			columnNames.add(column.getColumnName());
			if (ColumnUtils.isKeyColumn(column, options)) {
				pkList.add(i);
			}
		}

		// primaryKeys holds column positions, not names; buildMergeSql compares them with its loop
		// index.
		int[] primaryKeys = new int[pkList.size()];
		for (int j = 0; j < primaryKeys.length; ++j) {
			primaryKeys[j] = pkList.get(j).intValue();
		}

		// Both names are shortened to the cap before quoting, so they match the names
		// createTempTable produced.
		String fromTableName = quoteTableName(limitTableName(fromRawTableName, tableNameMaxSize));
		String toTableName = quoteTableName(limitTableName(targetTable, tableNameMaxSize));

		String mergeSQL = buildMergeSql(fromTableName, toTableName, columnNames, primaryKeys);

		preWrite(fromRawTableName);

		try {
			execute(new ProtocolRequest(new QueryExpression(mergeSQL, null, StatementType.UNKNOWN), 1), null, 0);
		} finally {
			postWrite(fromRawTableName);
		}

		// The table is emptied only if its name is in tempTables; failures are logged, not thrown.
		truncateTempTable(targetTable);
	}

	@Override
	public void postWrite(TableName t) throws Exception {
		// The name is shortened first so that it compares equal to the shortened names stored in
		// tempTables.
		t = limitTableName(t, tableNameMaxSize);
		if (tempTables != null && tempTables.contains(t.getName()) && tempTableMode) {
			log(5, "Ignore PostWrite when the '{0}' table is the temp table. ", new Object[] { t.getName() });
			return;
		}

		try {
			// Walking backwards lets remove(i) run without shifting unvisited entries. For
			// example, with 3 entries, removing index 2 leaves indexes 0 and 1 where they were.
			for (int i = disabledIndexes.size() - 1; i >= 0; --i) {
				NameTriple name = disabledIndexes.get(i);
				if (!StringUtils.equalsIgnoreCase(name.ownerName, t.getName())) {
					continue;
				}

				// A "P" entry is a primary-key constraint, which is re-enabled; any other entry is
				// an index, which is rebuilt.
				if (StringUtils.equalsIgnoreCase("P", name.fieldName)) {
					log(5, "Enable the '{0}' primary key. ", new Object[] { name.objectName });
					String tempStr = "ALTER TABLE " + quoteTableName(t) + " ENABLE CONSTRAINT " + name.objectName;
					execute(new ProtocolRequest(new QueryExpression(tempStr, null, StatementType.UNKNOWN), 1), null, 0);
				} else {
					log(5, "Enable the '{0}' index.", new Object[] { name.objectName });
					String tempStrII = "ALTER INDEX " + name.objectName + " REBUILD";
					execute(new ProtocolRequest(new QueryExpression(tempStrII, null, StatementType.UNKNOWN), 1), null, 0);
				}

				// An entry is removed only after its statement succeeds, so on failure that entry
				// and all earlier ones stay recorded. The error is then logged and rethrown.
				disabledIndexes.remove(i);
			}
		} catch (Exception ex) {
			log(1, "Invoking postWrite is failed, ERROR: {0}", new Object[] { StringUtils.getErrorMessage(ex) });
			throw ex;
		}
	}

	@Override
	public void preWrite(TableName t) {
		// Shortened the same way as in postWrite, so both steps match the same table entries.
		t = limitTableName(t, tableNameMaxSize);
		if (tempTables != null && tempTables.contains(t.getName()) && tempTableMode) {
			log(5, "Ignore PreWrite when the '{0}' table is the temp table. ", new Object[] { t.getName() });
			return;
		}

		// Single quotes are doubled so the names stay inside the SQL literals.
		StringBuilder sb = new StringBuilder();
		// With schema "HR" and name "EMP", the filter becomes " i.TABLE_OWNER='HR' AND
		// i.TABLE_NAME='EMP'"; with only a name, just the TABLE_NAME test is used.
		if (!StringUtils.isNullOrEmpty(t.getSchema())) {
			sb.append(" i.TABLE_OWNER='").append(t.getSchema().replace("'", "''")).append("'");
		}
		if (!StringUtils.isNullOrEmpty(t.getName()) && sb.length() > 0) {
			sb.append(" AND ");
			sb.append(" i.TABLE_NAME='").append(t.getName().replace("'", "''")).append("'");
		} else if (!StringUtils.isNullOrEmpty(t.getName()) && sb.length() == 0) {
			sb.append(" i.TABLE_NAME='").append(t.getName().replace("'", "''")).append("'");
		}

		// The LEFT JOIN keeps indexes that have no constraint; their CONSTRAINT_TYPE falls back to
		// "", so they are treated as plain indexes.
		sb.insert(0,
				"SELECT i.INDEX_NAME, c.CONSTRAINT_TYPE FROM ALL_INDEXES i LEFT JOIN USER_CONSTRAINTS c ON i.INDEX_NAME=c.CONSTRAINT_NAME AND i.TABLE_OWNER=c.OWNER WHERE ");

		ResultSetReader rsReader = null;
		try {
			try {
				rsReader = executeQuery(sb.toString(), new EmptyList());
				while (rsReader.next()) {
					NameTriple name = new NameTriple();

					name.ownerName = t.getName();
					name.objectName = rsReader.getString("INDEX_NAME", "");
					name.fieldName = rsReader.getString("CONSTRAINT_TYPE", "");

					disabledIndexes.add(name);
				}
			} finally {
				// The reader is closed before any ALTER runs, so those statements execute without
				// an open result.
				if (rsReader != null)
					rsReader.close();
			}

			// Every recorded entry for this table is disabled, including entries left over from
			// earlier calls.
			for (int i = 0; i < disabledIndexes.size(); ++i) {
				NameTriple name = disabledIndexes.get(i);
				if (!StringUtils.equalsIgnoreCase(name.ownerName, t.getName())) {
					continue;
				}

				if (StringUtils.equalsIgnoreCase("P", name.fieldName)) {
					log(5, "Disable the '{0}' primary key. ", new Object[] { name.objectName });
					String tempStr = "ALTER TABLE " + quoteTableName(t) + " DISABLE CONSTRAINT " + name.objectName;
					execute(new ProtocolRequest(new QueryExpression(tempStr, null, StatementType.UNKNOWN), 1), null, 0);
				} else {
					log(5, "Disable the '{0}' index.", new Object[] { name.objectName });
					String tempStrII = "ALTER INDEX " + name.objectName + " UNUSABLE";
					execute(new ProtocolRequest(new QueryExpression(tempStrII, null, StatementType.UNKNOWN), 1), null, 0);
				}
			}
		} catch (Exception ex) {
			// Errors are logged and not rethrown, so the write continues even if some indexes are
			// still enabled.
			log(1, "Invoking preWrite is failed. ERROR: {0}", new Object[] { StringUtils.getErrorMessage(ex) });
		}
	}

	@Override
	public TableName createTempTable(TableName tableName, TableName toTableName, boolean recreate, BulkOptions options)
			throws Exception {
		// The source name is normalized, shortened and, when the registry wants upper case,
		// upper-cased, so that the column lookup uses the stored form of the name.
		String tName = limitName(IdentifierHelper.normalize(tableName.getName(), registry), tableNameMaxSize);
		if (registry.isUpperCase())
			tName = StringUtils.toUpperCase(tName);
		String owner = IdentifierHelper.normalize(tableName.getSchema(), registry);
		if (registry.isUpperCase())
			owner = StringUtils.toUpperCase(owner);
		String name = limitName(IdentifierHelper.normalize(toTableName.getName(), registry), tableNameMaxSize);
		if (registry.isUpperCase())
			name = StringUtils.toUpperCase(name);
		String s = null;

		// The catalog stays null, and the shortened destination name serves as both table name and
		// alias.
		TableName tableNameObj = new TableName(s, owner, name, name);

		if (recreate)
			dropTableIfExists(tableNameObj);

		try {
			// Columns come from the source table, and an empty result aborts before any DDL runs.
			ColumnMetadata[] columns = getColumns(tableName.getCatalog(), tableName.getSchema(), tName, s);
			if (columns == null || columns.length < 1)
				throw new Exception("Lack of the column information.");

			ColumnUtils.createTable(this, tableNameObj, columns, "GLOBAL TEMPORARY", "PRESERVE", options);
			tempTableMode = true;
		} catch (Exception ex) {
			// Every failure, including the missing-columns case, is rethrown with the full temp
			// table name, and the table is then not registered.
			throw DataAccessMessages.createException(
					getProductName(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[] {
							(tableNameObj == null ? "" : tableNameObj.getFullName()), StringUtils.getErrorMessage(ex)
			});
		}

		if (tempTables == null)
			tempTables = new ArrayList<String>();

		// The table is registered only after a successful create, which lets preWrite, postWrite
		// and truncateTempTable recognise it.
		tempTables.add(tableNameObj.getName());

		return tableNameObj;
	}

	@Override
	public String toSql(JoinQueryExpression cmd) throws Exception {
		QueryExpression queryExpr = new QueryExpression(cmd);

		RowConverter translator = createRowConverter();
		if (translator != null) {
			translator.rewrite(queryExpr);
		}

		FunctionNameHandler functionNameHandler = new FunctionNameHandler();
		functionNameHandler.setRegistry(registry);

		return buildPagedSql(queryExpr, registry, functionNameHandler);
	}

	/**
	 * Wraps the translated query so ROWNUM can select a window. Limit 10 with offset 20 gives ">
	 * 20 and "ROW_NUMBER" <= 30", which is rows 21 to 30; offset 5 alone gives "> 5"; limit 10
	 * alone gives "<= 10". With neither, or with no select node, the translated SQL is returned
	 * without wrapping.
	 */
	private String buildPagedSql(QueryExpression q, FunctionRegistry funcRegistry, ValueResolver vr) throws Exception {
		String resultSql = "SELECT * FROM ( SELECT \"SQL\".*, ROWNUM \"ROW_NUMBER\" FROM ({0}) \"SQL\" ) WHERE \"ROW_NUMBER\" {1}";
		String condition;

		QueryExpressionNode qe = q.getSelect();
		DatabaseProvider dbProvider = DatabaseProvider.create(vr);
		dbProvider.setFunctionRegistry(funcRegistry);
		if (qe != null) {
			if (qe.getLimit() > 0 && qe.getOffset() > 0) {
				condition = "> " + qe.getOffset() + " and \"ROW_NUMBER\" <= " + (qe.getLimit() + qe.getOffset());
				return StringUtils.format(resultSql, new String[] { dbProvider.translate(q.getText()), condition });
			}

			if (qe.getLimit() > 0 || qe.getOffset() > 0) {
				if (qe.getOffset() > 0) {
					condition = "> " + qe.getOffset();
					return StringUtils.format(resultSql, new String[] { dbProvider.translate(q.getText()), condition });
				} else if (qe.getLimit() > 0) {
					condition = "<= " + qe.getLimit();
					resultSql = StringUtils.format(resultSql, new String[] { dbProvider.translate(q.getText()), condition });
				}

				return resultSql;
			}
		}

		return dbProvider.translate(q.getText());
	}

	private void dropTableIfExists(TableName target) throws Exception {
		// The PL/SQL block truncates and then drops the table. Error code -942, Oracle's "table or
		// view does not exist", is swallowed so a missing table is not an error, and any other
		// error is raised again.
		String mergeSQL = "BEGIN\n" + "  EXECUTE IMMEDIATE 'TRUNCATE TABLE {0}';"
				+ "  EXECUTE IMMEDIATE 'DROP TABLE {0}';\n" + "  EXCEPTION\n" + "  WHEN OTHERS THEN\n"
				+ "  IF SQLCODE != -942 THEN\n" + "    RAISE;\n" + "  END IF;\n" + "END;";

		mergeSQL = StringUtils.format(mergeSQL, new String[] { quoteTableName(target) });
		execute(new ProtocolRequest(new QueryExpression(mergeSQL, null, StatementType.UNKNOWN), 1), new EmptyList(), 0);
	}

	@Override
	public RequestExecutor getRequestExecutor(boolean convertTypes, boolean discardErrors, boolean isUpdate) {
		if (fetchStrategy != null)
			return fetchStrategy;

		if (streamingEnabled) {
			if (convertTypes)
				fetchStrategy = new LogMinerContentsSource(this, discardErrors, isUpdate);
			else
				fetchStrategy = new LogMinerLatestSource(this);
		} else {
			if (convertTypes)
				fetchStrategy = new LogMinerContentsSource(this, discardErrors, isUpdate);
			else
				fetchStrategy = new LogMinerLatestSource(this);
		}

		return fetchStrategy;
	}

	@Override
	public void close() throws Exception {
		// The executor is closed before the base class closes the connection it depends on.
		if (fetchStrategy != null)
			fetchStrategy.close();

		super.close();
	}

	private void truncateTempTable(TableName tableName) throws Exception {
		// Membership is tested with the name as passed, while the TRUNCATE uses the shortened and
		// quoted name. Failures are logged and never thrown.
		String tableName2 = quoteTableName(limitTableName(tableName, tableNameMaxSize));

		if (tempTables != null && tempTables.contains(tableName.getName())) {
			try {
				execute(new ProtocolRequest(new QueryExpression("TRUNCATE TABLE " + tableName2, null, StatementType.UNKNOWN),
						1), null, 0);
			} catch (Exception ex) {
				log(1, "Truncating table is failed, ERROR: {0}", new String[] { StringUtils.getErrorMessage(ex) });
			}
		}
	}

	@Override
	protected String buildCallStatement(String commandText, EmptyList paramValues) {
		String text = commandText.trim();
		String p = null;
		String openStr = "{", closeStr = "}";

		// Text already starting with "?" or "call" (in any case) is kept as given, in untrimmed
		// form; otherwise a call is built around the command name.
		p = (StringUtils.toLowerCase(text).startsWith("?") || StringUtils.toLowerCase(text).startsWith("call") ? commandText : "");
		if (StringUtils.isNullOrEmpty(p)) {
			String questionStr = "", parameterStr = "";
			if (paramValues != null) {
				// A parameter with direction 3 adds "? = " in front, and every other parameter
				// adds one "?". For example, three parameters with one return value give "{? =
				// CALL proc(?,?)}". A null list gives "{CALL proc}" and an empty list gives "{CALL
				// proc()}".
				for (int i = 0; i < paramValues.size(); ++i) {
					// direction 3 marks the return value
					if (paramValues.get(i).getDirection() == 3) {
						questionStr = "? = ";
					} else {
						parameterStr += "?,";
					}
				}

				if (!StringUtils.isNullOrEmpty(parameterStr))
					parameterStr = "(" + parameterStr.substring(0, parameterStr.length() - 1) + ")";
				else
					parameterStr = "()";
			}

			p = questionStr + "CALL " + commandText + parameterStr;
		}

		return openStr + p + closeStr;
	}

	@Override
	protected ConnectionSettings4[] readProcedures(ResultSetReader reader, String cn, String sn, String pn) throws Exception {
		List list = new ArrayList();

		try {
			if (reader != null) {
				StringBuilder sb = new StringBuilder();
				while (reader.next()) {
					String spName = readProcedureName(reader);
					ConnectionSettings4 spInfo = readProcedure(reader, spName, sn);
					if (spInfo == null)
						continue;

					if (StringUtils.isNullOrEmpty(sn) || (StringUtils.equalsIgnoreCase(spInfo.getDatabaseName(), sn)
							&& (StringUtils.isNullOrEmpty(pn) || StringUtils.equalsIgnoreCase(spInfo.getUserName(), pn)))) {
						// The builder is reused for each log line and cleared after formatting, so
						// messages do not run together.
						sb.append("SpInfo").append(" Catalog:{0}, Schema:{1}, Name:{2}");
						String s = StringUtils.format(sb.toString(), new String[] { spInfo.getServerName(),
								spInfo.getDatabaseName(), spInfo.getUserName() });
						sb.setLength(0);

						log(s, 5);

						list.add(spInfo);
					}
				}
			}
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception ex) {
				;
			}
		}

		log("Success getProcedures. Count:" + list.size(), 5);

		return ((ConnectionSettings4[]) list.toArray(new ConnectionSettings4[list.size()]));
	}

	@Override
	public Object convertValue(Object value, int sqlDataType, int displaySize) throws Exception {
		// A Boolean sent to a BOOLEAN column becomes 1 or 0 to fit the NUMBER storage from
		// getTypeInfo; other values fall through to the base conversion.
		if (sqlDataType == Types.BOOLEAN) {
			if (value instanceof Boolean) {
				return ((Boolean) value).booleanValue() ? 1 : 0;
			}
		} else if (sqlDataType == ColumnTypeMapper.UUID) {
			// UUID values become their string form, null stays null, and the base conversion is
			// not applied.
			return value == null ? null : value.toString();
		}

		return super.convertValue(value, sqlDataType, displaySize);
	}

	/**
	 * The first argument is the MERGE INTO table, aliased A, and the second is the USING table,
	 * aliased B; mergeTempTable passes its fromRawTableName first. Key positions build the ON
	 * clause, non-key columns build the update list, and all columns go into the insert.
	 */
	private String buildMergeSql(String mergeSql, String targetTbl, List<String> datas, int[] primarykeys) throws Exception {
		StringBuilder sb = new StringBuilder();

		StringBuilder hql_4v12_on_sb = new StringBuilder();
		StringBuilder hql_4v12_update_sb = new StringBuilder();
		StringBuilder hql_4v12_insert_sch_sb = new StringBuilder();
		StringBuilder hql_4v12_insert_vaule_sb = new StringBuilder();

		String sourceTableStr = "A";
		String targetTableStr = "B";

		for (int i = 0, count = datas.size(); i < count; ++i) {
			String colName = datas.get(i);

			if (hql_4v12_insert_sch_sb.length() > 0)
				hql_4v12_insert_sch_sb.append(",");
			hql_4v12_insert_sch_sb.append(quoteIdentifier(colName));

			boolean isPK = false;
			// Stops at the first matching key position, so a repeated position still adds only one
			// ON condition.
			for (int k = 0; k < primarykeys.length; ++k) {
				if (primarykeys[k] == i) {
					isPK = true;
				} else {
					continue;
				}

				if (hql_4v12_on_sb.length() > 0)
					hql_4v12_on_sb.append(" AND ");
				hql_4v12_on_sb.append(sourceTableStr).append(".").append(quoteIdentifier(colName)).append("=").append(targetTableStr)
						.append(".").append(quoteIdentifier(colName));

				break;
			}

			if (!isPK) {
				if (hql_4v12_update_sb.length() > 0)
					hql_4v12_update_sb.append(",");
				hql_4v12_update_sb.append(sourceTableStr).append(".").append(quoteIdentifier(colName)).append("=").append(targetTableStr)
						.append(".").append(quoteIdentifier(colName));
			}

			if (hql_4v12_insert_vaule_sb.length() > 0)
				hql_4v12_insert_vaule_sb.append(",");
			hql_4v12_insert_vaule_sb.append(targetTableStr).append(".").append(quoteIdentifier(colName));
		}

		sb.append("MERGE /*+ APPEND */ INTO ").append(mergeSql).append(" ").append(sourceTableStr).append(" USING ")
				.append(targetTbl).append(" ").append(targetTableStr).append(" ON (")
				.append(hql_4v12_on_sb.toString()).append(")")
				.append((hql_4v12_update_sb.length() > 0 ? (" WHEN MATCHED THEN UPDATE SET " + hql_4v12_update_sb.toString()) : ""))
				.append(" WHEN NOT MATCHED THEN INSERT (").append(hql_4v12_insert_sch_sb.toString())
				.append(") VALUES (").append(hql_4v12_insert_vaule_sb.toString()).append(")");

		return sb.toString();
	}

	public static boolean isOciDriver(String tolManuf) {
		// Returns true only for a non-empty string that contains the OCI driver class name,
		// ignoring case; this is the class createDriver loads.
		return !StringUtils.isNullOrEmpty(tolManuf) && StringUtils.containsIgnoreCase(tolManuf, "cdata.jdbc.oracleoci.OracleOciDriver");
	}
}
