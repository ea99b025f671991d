/*
 * Connects the shared JDBC driver base to PostgreSQL. It reports capabilities and type mappings,
 * answers metadata requests, builds the connection URL and call syntax, and generates the SQL text
 * for bulk merges, change-data-capture updates, temp tables and table locks. initialize must run
 * first, because it sets the table-name length limit, the single catalog that every metadata
 * answer reports, and the useUpsert switch that mergeTableData reads. Metadata methods check that
 * the connection is open, normalize name case when the registry is quoting, and then hand off to the
 * base query helpers. lockTables opens a transaction with BEGIN WORK that commit later closes, and
 * the SqlTranslator converter rewrites INDEXOF calls.
 */
package ObroVo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class PostgreSQLConnector extends BaseJdbcDriver {
	/**
	 * Database name read from the open connection in initialize. getCatalogs and the read*Catalog
	 * overrides report it for every row, so it stays null until initialize has run with catalogs
	 * supported.
	 */
	private String catalog;
	/**
	 * Chooses between a single INSERT ... ON CONFLICT (true) and a separate UPDATE plus INSERT
	 * (false) in mergeTableData. initialize sets it to false when catalogs are supported.
	 */
	private boolean useUpsert;
	/**
	 * Built on the first createReplicationReader call and returned again by every later call.
	 */
	private RequestExecutor replicationReader;


	public PostgreSQLConnector(MetadataSource metadataSource) {
		super(metadataSource);
	}
	
	@Override
	public FunctionRegistry getRegistry() throws Exception {
		// Starts from the base registry and adds only the two identifier-case flags; a setting
		// that is missing or cannot be parsed leaves its flag false.
		FunctionRegistry registry = super.getRegistry();
		
		registry.setStoresLowerCase(StringUtils.toBoolean(getProperty("storeslowercaseidentifiers"), false));
		registry.setStoresUpperCase(StringUtils.toBoolean(getProperty("storesuppercaseidentifiers"), false));
		
		return registry;
	}
	
	@Override
	public DriverCapabilities getCapabilities() {
		// Assigns the shared capabilities field as well as returning it, so later reads of that
		// field see these values.
		capabilities = super.getCapabilities();
		capabilities.supportsMultipleCatalogs = true;
		capabilities.requiredProperties = new String[] {"database", "server"};
		capabilities.supportsSchemas = true;
		capabilities.supportsTables = true;
		capabilities.supportsProcedures = true;
		capabilities.supportsTransactions = true;
		capabilities.supportsPaging = true;
		capabilities.identifierCase = DriverCapabilities.UPPER_CASE;
		
		return capabilities;
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception {
		// The answer always holds exactly one entry: the catalog field set by initialize, with
		// null as its second value.
		ensureConnected();
		log("Invoking getCatalogs()",5);
		log("Single Catalog:"+catalog,5);
		return new CatalogInfo[] {new CatalogInfo(catalog,null)};
	}
	
	@Override
	public StringRecord[] getSchemas(String catalogName) throws Exception {
		ensureConnected();
		
		// Case is normalized only while the registry is quoting; otherwise the name passes through
		// unchanged. The same pattern repeats in every metadata method below.
		catalogName = registry.isQuoting() ? StringUtils.normalizeCase(catalogName) : catalogName;
		log(StringUtils.format("Invoking getSchemas({0})", new String[] {catalogName}),5);
		
		return loadSchemas(catalogName);
	}
	
	@Override
	public ConnectionSettings4[] getProcedures(String catalogName, String schemaName, String nameFilter) throws Exception {
		ensureConnected();

		catalogName = registry.isQuoting() ? StringUtils.normalizeCase(catalogName) : catalogName;
		schemaName = registry.isQuoting() ? StringUtils.normalizeCase(schemaName) : schemaName;
		log(StringUtils.format("Invoking getProcedures({0}, {1})", new String[]{catalogName, schemaName}), 5);

		// The JDBC catalog argument is null, so rows are matched on schema alone; catalogName and
		// nameFilter are passed on to readProcedures instead.
		ResultSetReader reader = new ResultSetReader(connection
				.getMetaData()
				.getProcedures(null, schemaName, null));

		return readProcedures(reader, catalogName, schemaName, nameFilter);
	}

	@Override
	public ProcedureColumnInfo[] getProcedureColumns(String catalogName, String schemaName, String procedureName) throws Exception {
		ensureConnected();

		catalogName = registry.isQuoting() ? StringUtils.normalizeCase(catalogName) : catalogName;
		schemaName = registry.isQuoting() ? StringUtils.normalizeCase(schemaName) : schemaName;
		procedureName = registry.isQuoting() ? StringUtils.normalizeCase(procedureName) : procedureName;
		log(StringUtils.format("Invoking getProcedureColumns({0}, {1}, {2})", 
			new String[]{catalogName, schemaName, procedureName}), 5);

		// Both the catalog and the column pattern are null, so every parameter row of the named
		// procedure in that schema is returned.
		ResultSetReader reader = new ResultSetReader(connection
				.getMetaData()
				.getProcedureColumns(null, schemaName, procedureName, null));
		
		return readProcedureColumns(reader, catalogName, schemaName, procedureName);
	}

	@Override
	public ColumnMetadata[] getColumns(String catalogName, String schemaName, String tableName, String columnName) throws Exception {
		ensureConnected();
			
		catalogName = registry.isQuoting() ? StringUtils.normalizeCase(catalogName) : catalogName;
		schemaName = registry.isQuoting() ? StringUtils.normalizeCase(schemaName) : schemaName;
		tableName = registry.isQuoting() ? StringUtils.normalizeCase(tableName) : tableName;
		log(StringUtils.format("Invoking getColumns({0}, {1}, {2})", new String[]{catalogName, schemaName, tableName}), 
			2);
		
		return loadColumns(catalogName, schemaName, tableName);
	}

	@Override
	public ColumnInfo3[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
		ensureConnected();

		catalogName = registry.isQuoting() ? StringUtils.normalizeCase(catalogName) : catalogName;
		schemaName = registry.isQuoting() ? StringUtils.normalizeCase(schemaName) : schemaName;
		tableName = registry.isQuoting() ? StringUtils.normalizeCase(tableName) : tableName;
		log(StringUtils.format("Invoking getPrimaryKeys({0}, {1}, {2})", new String[]{catalogName, schemaName, tableName}), 5);
		
		return loadPrimaryKeys(catalogName, schemaName, tableName);
	}

	@Override
	public IndexColumn[] getForeignKeys(String catalogName, String schemaName, String tableName, int direction) throws Exception {
		ensureConnected();
		
		catalogName = registry.isQuoting() ? StringUtils.normalizeCase(catalogName) : catalogName;
		schemaName = registry.isQuoting() ? StringUtils.normalizeCase(schemaName) : schemaName;
		tableName = registry.isQuoting() ? StringUtils.normalizeCase(tableName) : tableName;
		log(StringUtils.format("Invoking getForeignKeys({0}, {1}, {2}, {3})", new String[]{catalogName, schemaName, tableName, direction+""}), 5);
		
		return loadForeignKeys(catalogName, schemaName, tableName, direction);
	}
	
	@Override
	public AlterTableResult alterTable(ColumnAlterSpec spec, TableName tableName, BulkOptions options) throws Exception {
		BulkOptions options2 = options.copy();
		
		// The change is made on the object returned by options.copy(), not on the options passed
		// in. Example: with option 1 set, flags 0x21 become 0x01 before the base alterTable runs,
		// and a DDL log entry records it.
		if (options2.hasOption(1) && options2.hasFlag(32)) {
			options2.flags &= ~0x20;
			log(2, LogCategory.DDL.forSource(getLogName()), "The column data type alteration is disabled.", new Object[0]);
		}
		
		return super.alterTable(spec, tableName, options2);
	}
	
    @Override
    public void lockTables(List<TableName> tables, int lockType) throws Exception {
        // A null or empty list sends nothing to the server and opens no transaction.
        if (tables == null || tables.size() == 0) {
            return;
        }

        StringBuilder sb = null;

        // Example: tables a and b with lockType 1 produce BEGIN WORK;LOCK TABLE a,b IN SHARE MODE
        // NOWAIT, with each name passed through the registry. The mode clause is written only after
        // the last table.
        for (int i = 0; i < tables.size(); i++) {
            if (sb == null) {
                sb = new StringBuilder();
                sb.append("BEGIN WORK;");
                sb.append("LOCK TABLE ");
            }

            sb.append(registry.quoteIdentifier(tables.get(i).getQualifiedName()));

            if (i != tables.size() - 1) {
                sb.append(",");
            } else {
                sb.append(" IN ");

                // Bit 1 is tested first, so a lockType with both bits set gets SHARE. With neither
                // bit set, the method throws before anything is executed.
                if ((lockType & 1) != 0) {
                    sb.append("SHARE");
                } else if ((lockType & 2) != 0) {
                    sb.append("ACCESS EXCLUSIVE");
                } else {
                    throw new ConnectorException2("PostgreSQLDataAccess", "The lockType is not supported.");
                }

                // NOWAIT makes PostgreSQL fail at once instead of waiting when a table is already
                // locked.
                sb.append(" MODE NOWAIT");
            }
        }

        // The statement begins a transaction that stays open until commit sends COMMIT WORK.
        if (sb != null) {
			execute(new ProtocolRequest(QueryExpression.parse(sb.toString()), 1), null, 0);
        }
    }

    @Override
    public void commit() throws Exception {
        // Closes the transaction that lockTables opens with BEGIN WORK.
        QueryExpression queryExpression = new QueryExpression("COMMIT WORK;", null, StatementType.UNKNOWN);

		execute(new ProtocolRequest(queryExpression, 1), null, 0);
    }

	@Override
	public String quoteTableName(TableName tableName) throws Exception {
		// A provider is built on every call from the engine's connection info and given this
		// connector's registry, so table names are quoted the same way as the identifiers used
		// elsewhere in this class.
		DatabaseProvider provider = DatabaseProvider.create(null);
		provider.setFunctionRegistry(registry);
		
		return provider.formatTableName(tableName);
	}
	
	@Override
	public void mergeTempTable(TableName sourceTable, TableName targetTable, BulkOptions options) throws Exception {
		String sql;
		
		// Both builders take their column list from the target table through getColumns and return
		// the whole statement text as one request.
		if (useUpsert) {
			sql = buildUpsert(sourceTable, targetTable, options);
		} else {
			sql = buildMergeStatement(sourceTable, targetTable, options);
		}
		
		execute(new ProtocolRequest(new QueryExpression(sql, null, StatementType.UNKNOWN), 1), null, 0);
	}
	
	@Override
	public void applyChanges(TableName sourceTable, TableName targetTable, BulkOptions options) throws Exception {
		// Catalog, schema and table are each passed through normalizeName before any SQL is built,
		// so the builders and their getColumns lookups see the normalized names.
		targetTable = new TableName(normalizeName(targetTable.getCatalog()), normalizeName(targetTable.getSchema()), normalizeName(targetTable.getTable()));
		sourceTable = new TableName(normalizeName(sourceTable.getCatalog()), normalizeName(sourceTable.getSchema()), normalizeName(sourceTable.getTable()));
		String[] keys = options.keyColumns;
		String sql = "";
		
		// The merge runs only when both flags are set. Otherwise the update path runs, and it
		// appends an INSERT unless option 4 is set.
		if (options.cdcUpdate && options.cdcInsert) {
			sql = buildCdcMerge(targetTable, sourceTable, keys);
		} else {
			sql = buildCdcUpdate(targetTable, sourceTable, keys, !options.hasOption(4));
		}
		
		execute(new ProtocolRequest(new QueryExpression(sql, null, StatementType.UNKNOWN), 1), null, 0);
	}
	
	/**
	 * Builds one SQL string. First comes an UPDATE that closes the active target rows whose keys
	 * match a source row, setting _cdatasync_active to false and _cdatasync_end to that source
	 * row's _cdatasync_start. Then, when doInsert is true, an INSERT copies every target column
	 * from the source. Table names are cut to maxNameLength before quoting, while key names
	 * are appended as given. Example with key id: UPDATE t SET ... FROM s WHERE t.id = s.id AND
	 * t._cdatasync_active = true; followed by INSERT INTO t(cols) SELECT cols FROM s.
	 */
	protected String buildCdcUpdate(TableName targetTable, TableName sourceTable, String[] keys, boolean doInsert) throws Exception{
		String targetTableName = quoteTableName(limitTableName(targetTable, maxNameLength));
		String sourceTableName = quoteTableName(limitTableName(sourceTable, maxNameLength));
		StringBuilder sb = new StringBuilder();
		
		sb.append("UPDATE ");
		sb.append(targetTableName);
		sb.append(" SET _cdatasync_active = false, _cdatasync_end = ");
		sb.append(sourceTableName).append("._cdatasync_start FROM ").append(sourceTableName);
		sb.append(" WHERE ");
		
		for (int icount = 0; icount < keys.length; ++icount) {
			if (icount != 0) {
				sb.append(" AND ");
			}
			
			sb.append(targetTableName).append(".").append(keys[icount]).append(" = ").append(sourceTableName).append(".").append(keys[icount]);
		}
		
		sb.append(" AND ").append(targetTableName).append("._cdatasync_active = true;");
			
		if (doInsert) {
			// Columns are read using the full target name, while the SQL text above uses the
			// shortened name.
			ColumnMetadata[] columns = getColumns(targetTable.getCatalog(), targetTable.getSchema(), targetTable.getTable(), null);
			StringBuilder columnBuffer = new StringBuilder();
			
			for (int i = 0; i < columns.length; i++) {
				String name = columns[i].getColumnName();
				
				if (columnBuffer.length() > 0) {
					columnBuffer.append(",");
				}
				
				columnBuffer.append(quoteIdentifier(name));
			}
			
			sb.append("INSERT INTO ")
			.append(targetTableName)
			.append("(").append(columnBuffer).append(") ")
			.append("SELECT ").append(columnBuffer).append(" FROM ").append(sourceTableName);
		}
		
		return sb.toString();
	}

	/**
	 * Like buildCdcUpdate, it first closes the matching active target rows. The INSERT then copies
	 * from the source only the row with the greatest _cdatasync_start for each key, provided that
	 * row is active, and every identifier goes through quoteIdentifier. Example: source rows for
	 * key 7 with starts 10 and 20 insert one row, the one with start 20.
	 */
	protected String buildCdcMerge(TableName targetTable, TableName sourceTable, String[] keys) throws Exception {
		// The column lookup runs before the names are shortened, so it uses the full target name.
		ColumnMetadata[] columns = getColumns(targetTable.getCatalog(), targetTable.getSchema(), targetTable.getTable(), null);
		targetTable = limitTableName(targetTable, maxNameLength);
		sourceTable = limitTableName(sourceTable, maxNameLength);
		
		String targetTableName = quoteTableName(targetTable);
		String sourceTableName = quoteTableName(sourceTable);
		StringBuilder sb = new StringBuilder();
		
		sb.append("UPDATE ")
		.append(targetTableName)
		.append(" SET ").append(quoteIdentifier("_cdatasync_active")).append(" = false, ")
		.append(quoteIdentifier("_cdatasync_end")).append(" = ").append(sourceTableName).append(".")
		.append(quoteIdentifier("_cdatasync_start"))
		.append(" FROM ").append(sourceTableName)
		.append(" WHERE ");
		
		for (int icount = 0; icount < keys.length; ++icount) {
			if (icount != 0) {
				sb.append(" AND ");
			}
			
			sb.append(targetTableName).append(".").append(quoteIdentifier(keys[icount])).append(" = ")
			.append(sourceTableName).append(".").append(quoteIdentifier(keys[icount]));
		}
		
		sb.append(" AND ").append(targetTableName).append(".").append(quoteIdentifier("_cdatasync_active")).append(" = true;");
		
		// The INSERT column list and its SELECT list come from the same columns array, so they
		// line up by position.
		sb.append("INSERT INTO ").append(targetTableName).append(" (");
		
		for (int ii = 0; ii < columns.length; ++ii) {
			sb.append(quoteIdentifier(columns[ii].getColumnName()));
			
			if (ii != columns.length - 1) {
				sb.append(", ");
			} else {
				sb.append(")");
			}
		}
		
		sb.append(" SELECT ");
		
		for (int ix = 0; ix < columns.length; ++ix) {
			sb.append("\"A\".");
			sb.append(quoteIdentifier(columns[ix].getColumnName()));
			
			if (ix != columns.length - 1) {
				sb.append(", ");
			}
		}
		
		sb.append(" FROM ").append(sourceTableName).append(" AS \"A\" ");
		// Derived table B holds, for each key, the latest _cdatasync_start under alias T. Joining
		// A to B on the keys, then requiring A's start to equal T, keeps only the newest source
		// row per key.
		sb.append("INNER JOIN (SELECT ");
		
		for (int x = 0; x < keys.length; ++x) {
			if (x != 0) {
				sb.append(", ");
			}
			
			sb.append(quoteIdentifier(keys[x]));
		}
		
		sb.append(", max(").append(quoteIdentifier("_cdatasync_start")).append(") AS \"T\" FROM ").append(sourceTableName).append(" GROUP BY ");
		
		for (int xx = 0; xx < keys.length; ++xx) {
			if (xx != 0) {
				sb.append(", ");
			}
			
			sb.append(quoteIdentifier(keys[xx]));
		}
		
		sb.append(") AS \"B\" ");
		sb.append("ON ");
		
		for (int y = 0; y < keys.length; ++y) {
			if (y != 0) {
				sb.append(" AND ");
			}
			
			sb.append("\"A\".").append(quoteIdentifier(keys[y])).append(" = \"B\".").append(quoteIdentifier(keys[y]));
		}
		
		sb.append(" WHERE \"A\".").append(quoteIdentifier("_cdatasync_start")).append(" = \"B\".\"T\" AND \"A\".").append(quoteIdentifier("_cdatasync_active")).append(" = true;");
		return sb.toString();
	}
	
	@Override
	public TableName createTempTable(TableName tableName, TableName sourceTableName, boolean gapi, BulkOptions options) throws Exception {
		// Only the table part of sourceTableName is kept, so the temp table is always created
		// without catalog or schema.
		String name = sourceTableName.getTable();
		
		name = registry.isQuoting() ? StringUtils.normalizeCase(name) : name;
		sourceTableName = new TableName(name);
		
		// The quoted text is case-normalized again when quoting, so the DROP uses the same case as
		// the name built above.
		String table = quoteTableName(sourceTableName);
		
		table = registry.isQuoting() ? StringUtils.normalizeCase(table) : table;
		
		// When gapi is true, any existing table of that name is dropped first. A failed drop is
		// only logged, and creation still goes ahead.
		if (gapi) {
			String sql = StringUtils.format("DROP TABLE IF EXISTS {0};\n", new String[] {table});
			
			try {
				execute(new ProtocolRequest(new QueryExpression(sql, null, StatementType.UNKNOWN), 1), null, 0);
			} catch (Exception ex) {
				log(2, "Unable to drop the temp table[{0}], error: {1}", new Object[] {name, StringUtils.getMessage(ex)});
			}
		}
		
		try {
			// Columns are read from tableName, the table the temp copy mirrors, and an empty
			// answer is treated as an error.
			ColumnMetadata[] cols = getColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getTable(), null);
			if (cols == null || cols.length < 1) {
				throw new Exception("Lack of the column information.");
			}

			// Null options keep LOCAL TEMP. Only options whose localTemp is false create the table
			// without that modifier.
			String postfix = "LOCAL TEMP";
			if (options != null && !options.localTemp) {
				postfix = "";
			}
			ColumnUtils.createTable(this, sourceTableName, cols, postfix, null, options);
		} catch (Exception ex) {
			// Every failure, including the missing-columns case, is rethrown as one exception that
			// names the temp table and carries the original error text.
			throw DataAccessMessages.createException(getProductName(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[]{sourceTableName == null ? "" : sourceTableName.getQualifiedName(), StringUtils.getMessage(ex)});
		}
		
		return sourceTableName;
	}
	
	@Override
	public TableName adjustTableName(TableName tableName, boolean temp) {
		TableName table = super.adjustTableName(tableName, temp);
		
		// Temp names lose catalog and schema but keep any alias, matching the unqualified name
		// that createTempTable creates.
		if (temp) {
			if (table.hasAlias()) {
				table = new TableName(null, null, table.getTable(), table.getAlias());
			} else {
				table = new TableName(null, null, table.getTable(), null);
			}
		}
		
		return table;
	}

	@Override
	public String getProductName() {
		return "PostgreSQL";
	}
	
	@Override
	protected ConnectionBase2 createDriver(String connectionName, String connectionString, HashMap<String, String> props) throws Exception {
		// The arguments are not used; the driver is always loaded from one fixed class name.
		return ConnectionBase2.create("cdata.jdbc.postgresql.PostgreSQLDriver");
	}
	
	@Override
	public RequestExecutor getRequestExecutor(boolean ddlFeatureEnabled, boolean supportBatch, boolean supportMaxTimestamp) {
		// The first call decides the reader type, and later calls return that same object whatever
		// flags they pass. With ddlFeatureEnabled a PgLogicalDecodingReader is built with the
		// batch and timestamp flags; otherwise a PgCdcChangeQuery is built. Both receive the slot
		// name from the logicalreplicationslot option.
		if (this.replicationReader == null) {
			String replicationSlot = this.config.getSetting("logicalreplicationslot");
			if (ddlFeatureEnabled) {
				this.replicationReader = new PgLogicalDecodingReader(this, replicationSlot, this.config, supportBatch, supportMaxTimestamp);
			} else {
				this.replicationReader = new PgCdcChangeQuery(this, replicationSlot, this.config);
			}
		}
		
		return this.replicationReader;
	}
	
	@Override
	protected void initialize(boolean clear) throws Exception {
		// Example: a setting of 100 or -1 becomes 63, 40 stays 40, and the default passed here is
		// 63. The limit is set before super.initialize runs.
		maxNameLength = StringUtils.toInt(getProperty("tablenamemaxsize"), 63);  
		
		if (maxNameLength > 63 || maxNameLength == -1) {
			maxNameLength = 63;
		}
		
		super.initialize(clear);
		
		// The catalog is read only after the base initialization, from the connection it leaves in
		// place. An empty database name stops initialization with an error.
		if (getCapabilities().supportsMultipleCatalogs) {
			catalog = connection.getCatalog();
			
			if (StringUtils.isEmpty(catalog)) {
				throw newException("The database name is empty.");
			}
			
			useUpsert = false;
		}	
	}
	
	@Override
	protected RowConverter createRowConverter() {
		// The two true flags reach the RowConverter constructor as its insert and
		// statisticsFromQuery arguments.
		return new SqlTranslator(this, true, true);
	}
	
	// The connection exposes a single catalog, so every metadata row maps to it.
	@Override
	protected String getCatalogName(ResultSetReader reader) throws Exception {
		return catalog;
	}
	
	@Override
	protected String readTableCatalog(ResultSetReader reader) throws Exception {
		return catalog;
	}
	
	@Override
	protected String readProcedureCatalog(ResultSetReader reader) throws Exception {
		return catalog;
	}
	
	/**
	 * Left empty, so statements keep the settings they were created with.
	 */
	@Override
	public void configureStatement(Statement statement, int type) throws Exception {
	}
	
	@Override
	protected String buildConnectionUrl(HashMap<String, String> connStringProps) throws Exception {
		StringBuffer bufUrl = new StringBuffer();
		String propValue = connStringProps.get("host");
		
		if(propValue != null && propValue.length() > 0) {
			bufUrl.append("jdbc:postgresql://").append(propValue).append(":");
			propValue = connStringProps.get("port");
			
			if(propValue != null && propValue.length() > 0) {
				bufUrl.append(propValue).append("/");
				propValue = connStringProps.get("database");
				
				if(propValue != null && propValue.length() > 0) {
					bufUrl.append(propValue).append("?");
				}
				
				propValue = connStringProps.get("userid");
				
				if(propValue != null && propValue.length() > 0) {
					bufUrl.append("user=").append(propValue).append("&");
				}
				
				propValue = connStringProps.get("password");
				
				if(propValue != null && propValue.length() > 0) {
					bufUrl.append("password=").append(propValue);
				}
				
				return bufUrl.toString();
			}
			
			// Reached when host is set but port is missing or empty.
			throw new ConnectorException2("PostgreSQL", "To connect please provide a value for port.");
		}
		
		// Reached when host is missing or empty; port is not checked in that case.
		throw new ConnectorException2("PostgreSQL", "You must provide a server to connect.");
	}
	
	@Override
	protected String buildMaxQuery(String column, String catalogName, String schemaName, String tableName) throws Exception {
		// The quoted table name and the column are both case-normalized when quoting. Example:
		// column ts gives SELECT MAX("ts") AS ts FROM followed by the quoted table name.
		String tName = quoteTableName(new TableName(catalogName, schemaName, tableName));
		tName = registry.isQuoting() ? StringUtils.normalizeCase(tName) : tName;
		String colName = registry.isQuoting() ? StringUtils.normalizeCase(column) : column;
		
		return StringUtils.format("SELECT MAX(\"{0}\") AS {1} FROM {2}", new String[] {colName, colName, tName});
	}
	
	@Override
	protected DialectBase createSchemaSyncer() {
		// The cast throws ClassCastException if the base syncer is not a TableSchemaSyncer.
		return (TableSchemaSyncer) super.createSchemaSyncer();
	}
	
	@Override
	public Object convertValue(Object value, int fieldType, int targetType) throws Exception {
		// Only DateValue instances of kind 2 go through convertDateValue before the base
		// conversion; other kinds pass through unchanged.
		if (value instanceof DateValue) {
			DateValue dateTime = (DateValue)value;
			if (dateTime.getKind() == DateValue.KIND_TIME) {
				value = convertDateValue(dateTime);
			}
		} else if ((value != null) && (fieldType == Types.BOOLEAN) && !(value instanceof Boolean)) {
			String text = value.toString().trim();
			value = (value instanceof Number) ? ((Number) value).longValue() == 1 : ("1".equals(text) || Boolean.parseBoolean(text));
		}
		
		return super.convertValue(value, fieldType, targetType);
	}
	
	@Override
	protected Object readValue(ResultSet rs, int pos, int fieldType) throws Exception {
		Object value;
		
		// TIMESTAMP columns are read through this same method using the type held in
		// timestampType.
		if (fieldType == Types.TIMESTAMP) {
			value = readValue(rs, pos, timestampType);
		} else {
			value = super.readValue(rs, pos, fieldType);
		}
		
		return value;
	}
	
	/**
	 * True only when the name is non-empty and contains postgresql, ignoring case.
	 */
	public static boolean isPostgreSqlDriverName(String driverName) {
		return !StringUtils.isEmpty(driverName) && (StringUtils.containsIgnoreCase(driverName, "postgresql") 
				|| StringUtils.containsIgnoreCase(driverName, "cdata.jdbc.postgresql.PostgreSQLDriver"));
	}
	
	@Override
	protected int mapColumnType(int fieldType) {
		// BIT is reported as BOOLEAN and REAL as DOUBLE. describeColumns maps every result column
		// through here.
		if (fieldType == Types.BIT) {
			return Types.BOOLEAN;
		}
		if (fieldType == Types.REAL) {
			return Types.DOUBLE;
		}
		return super.mapColumnType(fieldType);
	}
	
	@Override
	protected Vector getTypeInfo() {
		// Each entry pairs a PostgreSQL type name with a JDBC type code, a maximum precision and a
		// create pattern whose placeholders are named by createParams. Some names appear twice:
		// text serves both VARCHAR and CHAR, and bytea serves both BINARY and VARBINARY.
		Vector typeInfos = new Vector();
		TypeInfo info;
		
		info = new TypeInfo();
		info.typeName = "varchar";
		info.dataType = Types.VARCHAR;
		// 10 * 1024 * 1024 = 10485760.
		info.precision = (10 * 1024 * 1024);
		info.createFormat = "varchar({0})";
		info.createParams = "length";
		info.localTypeName = "VARCHAR";
		info.fixedSize = false;
		info.searchable = true;
		info.defaultPrecision = null;
		info.defaultScale = null;
		typeInfos.add(info);
		
		info = new TypeInfo();
		info.typeName = "text";
		info.dataType = Types.VARCHAR;
		info.precision = Integer.MAX_VALUE;
		info.createFormat = "text";
		info.createParams = null;
		info.localTypeName = "VARCHAR";
		info.fixedSize = true;
		info.searchable = true;
		info.defaultPrecision = null;
		info.defaultScale = null;
		typeInfos.add(info);
		
		info = new TypeInfo();
		info.typeName = "char";
		info.dataType = Types.CHAR;
		info.precision = (10 * 1024 * 1024);
		info.createFormat = "char({0})";
		info.createParams = "length";
		info.localTypeName = "CHAR";
		info.fixedSize = false;
		info.searchable = true;
		info.defaultPrecision = null;
		info.defaultScale = null;
		typeInfos.add(info);
		
		// This CHAR entry is the only one that also sets nativeType, to VARCHAR.
		info = new TypeInfo();
		info.typeName = "text";
		info.nativeType = Types.VARCHAR;
		info.dataType = Types.CHAR;
		info.precision = Integer.MAX_VALUE;
		info.createFormat = "text";
		info.createParams = null;
		info.localTypeName = "CHAR";
		info.fixedSize = true;
		info.searchable = true;
		info.defaultPrecision = null;
		info.defaultScale = null;
		typeInfos.add(info);
		
		info = new TypeInfo();
		info.typeName = "boolean";
		info.dataType = Types.BOOLEAN;
		info.precision = 5;
		info.createFormat = "boolean";
		info.createParams = null;
		info.localTypeName = "BIT";
		info.fixedSize = true;
		info.searchable = true;
		info.defaultPrecision = null;
		info.defaultScale = null;
		typeInfos.add(info);
		
		info = new TypeInfo();
		info.typeName = "bytea";
		info.dataType = Types.BINARY;
		info.precision = Integer.MAX_VALUE;
		info.createFormat = "bytea";
		info.createParams = null;
		info.localTypeName = "BINARY";
		info.fixedSize = true;
		info.searchable = true;
		info.defaultPrecision = null;
		info.defaultScale = null;
		typeInfos.add(info);
		
		info = new TypeInfo();
		info.typeName = "bytea";
		info.dataType = Types.VARBINARY;
		info.precision = Integer.MAX_VALUE;
		info.createFormat = "bytea";
		info.createParams = null;
		info.localTypeName = "VARBINARY";
		info.fixedSize = true;
		info.searchable = true;
		info.defaultPrecision = null;
		info.defaultScale = null;
		typeInfos.add(info);
		
		info = new TypeInfo();
		info.typeName = "bigint";
		info.dataType = Types.BIGINT;
		info.precision = 19;
		info.createFormat = "bigint";
		info.createParams = null;
		info.localTypeName = "BIGINT";
		info.fixedSize = true;
		info.searchable = true;
		info.defaultPrecision = null;
		info.defaultScale = null;
		typeInfos.add(info);
		
		info = new TypeInfo();
		info.typeName = "integer";
		info.dataType = Types.INTEGER;
		info.precision = 10;
		info.createFormat = "integer";
		info.createParams = null;
		info.localTypeName = "INTEGER";
		info.fixedSize = true;
		info.searchable = true;
		info.defaultPrecision = null;
		info.defaultScale = null;
		typeInfos.add(info);
		
		info = new TypeInfo();
		info.typeName = "smallint";
		info.dataType = Types.SMALLINT;
		info.precision = 5;
		info.createFormat = "smallint";
		info.createParams = null;
		info.localTypeName = "SMALLINT";
		info.fixedSize = true;
		info.searchable = true;
		info.defaultPrecision = null;
		info.defaultScale = null;
		typeInfos.add(info);
		
		info = new TypeInfo();
		info.typeName = "float";
		info.dataType = Types.FLOAT;
		info.precision = 24;
		info.createFormat = "float({0})";
		info.createParams = "precision";
		info.localTypeName = "FLOAT";
		info.fixedSize = true;
		info.searchable = true;
		info.defaultPrecision = null;
		info.defaultScale = null;
		typeInfos.add(info);
		
		info = new TypeInfo();
		info.typeName = "float8";
		info.dataType = Types.DOUBLE;
		info.precision = 53;
		info.createFormat = "float8";
		info.createParams = null;
		info.localTypeName = "DOUBLE";
		info.fixedSize = true;
		info.searchable = true;
		info.defaultPrecision = null;
		info.defaultScale = null;
		typeInfos.add(info);
		
		info = new TypeInfo();
		info.typeName = "decimal";
		info.dataType = Types.DECIMAL;
		info.precision = 38;
		// Two placeholders: {0} takes precision and {1} takes scale, in the order createParams
		// lists them.
		info.createFormat = "decimal({0}, {1})";
		info.createParams = "precision, scale";
		info.localTypeName = "DECIMAL";
		info.fixedSize = true;
		info.searchable = false;
		info.defaultPrecision = "38";
		info.defaultScale = "0";
		typeInfos.add(info);
		
		info = new TypeInfo();
		info.typeName = "date";
		info.dataType = Types.DATE;
		info.precision = 3;
		info.createFormat = "date";
		info.createParams = null;
		info.localTypeName = "DATE";
		info.fixedSize = true;
		info.searchable = true;
		info.defaultPrecision = null;
		info.defaultScale = null;
		typeInfos.add(info);
		
		info = new TypeInfo();
		info.typeName = "time";
		info.dataType = Types.TIME;
		info.precision = 5;
		info.createFormat = "time";
		info.createParams = null;
		info.localTypeName = "TIME";
		info.fixedSize = true;
		info.searchable = true;
		info.defaultPrecision = null;
		info.defaultScale = null;
		typeInfos.add(info);
		
		info = new TypeInfo();
		info.typeName = "timestamp";
		info.dataType = Types.TIMESTAMP;
		info.precision = 8;
		info.createFormat = "timestamp";
		info.createParams = null;
		info.localTypeName = "TIMESTAMP";
		info.fixedSize = true;
		info.searchable = true;
		info.defaultPrecision = null;
		info.defaultScale = null;
		typeInfos.add(info);
		
		info = new TypeInfo();
		info.typeName = "uuid";
		// Same code that describeColumns assigns to columns whose server type name is uuid or
		// uniqueidentifier.
		info.dataType = ColumnTypeMapper.UUID;
		info.precision = 32;
		info.createFormat = "uuid";
		info.createParams = null;
		info.localTypeName = "UUID";
		info.fixedSize = false;
		info.searchable = false;
		info.defaultPrecision = null;
		info.defaultScale = null;
		typeInfos.add(info);
		
		return typeInfos;
	}

	@Override
	protected void setParameter(PreparedStatement pstmt, int paramIndex, String paramPrefix, int paramType, Object paramValue, int direction) throws Exception {
		// Adds nothing to the base parameter binding.
		super.setParameter(pstmt, paramIndex, paramPrefix, paramType, paramValue, direction);
	}

	@Override
	protected Hashtable parseConnectionString(String connectionName) throws Exception {
		// The connection string is parsed as a URL.
		return parseUrl(connectionName);
	}

	@Override
	protected String buildCallStatement(String procedure, EmptyList parameters) {
		
		// Example: procedure myproc with two input parameters and one of direction 3 gives {? =
		// CALL myproc(?,?)}, wherever the direction 3 parameter sits. With null or no parameters,
		// the result is {CALL myproc}.
		String _procedure = null;
		String procedureReplace = procedure;
		// The lowercased, trimmed copy is used only for the prefix test; the SQL keeps the
		// procedure text as given.
		procedureReplace = StringUtils.toLowerCase(procedureReplace.trim());
		
		// Text that already starts with ? or call, in any case, is only wrapped in braces, so call
		// p(?) becomes {call p(?)}.
		if(!procedureReplace.startsWith("?") && !procedureReplace.startsWith("call")) {
			String paramSyntax = "";
			String paramsByComma = "";
			
			if (parameters != null) {
				for (int i = 0; i < parameters.size(); ++i) {
					// Direction 3 marks the return value
					if (parameters.get(i).getDirection() == 3) {
						paramSyntax = "? = ";
					} else {
						paramsByComma = paramsByComma + "?,";
					}
				}
				
				if (!StringUtils.isEmpty(paramsByComma)) {
					// The substring drops the trailing comma left by the loop.
					paramSyntax = paramSyntax + "CALL " + procedure + "(" + paramsByComma.substring(0, paramsByComma.length() - 1) + ")";
				} else {
					paramSyntax = paramSyntax + "CALL " + procedure + paramsByComma;
				}
			} else {
				paramSyntax = paramSyntax + "CALL " + procedure + paramsByComma;
			}
			
			_procedure = paramSyntax;
		} else {
			_procedure = procedure;
		}
		
		procedure = "{" + _procedure + "}";
		return procedure;
	}
	
	@Override
	protected List<ColumnInfo5> describeColumns(ResultSet rs, JoinQueryExpression qe) throws Exception {
		ResultSetMetaData rsmd = rs.getMetaData();
		int colCount = rs.getMetaData().getColumnCount();
		List<ColumnInfo5> columns = new ArrayList<>();
		
        // For each result column, table name and alias come from the query expression when it
        // lists exactly as many columns as the result set; otherwise they come from the result-set
        // metadata.
        for (int i = 0; i < colCount; ++i) {
			int index = i + 1;
			String catalogName = null;
			
			// A driver that throws from getCatalogName leaves the catalog name null instead of
			// failing the whole description.
			try {
				catalogName = rsmd.getCatalogName(index);
			} catch (Throwable th) {
			}
			
			String schemaName = rsmd.getSchemaName(index);
			String tableName = null;
			String alias = null;
			
			if ((qe != null) && (qe.getColumns() != null) && (qe.getColumns().size() == colCount)) {
				TableName tn = getTableForColumn(qe, i);
				
				if (tn != null) {
					tableName = tn.getTable();
					alias = tn.getAlias();
				}
			}
			
			if(tableName == null){
				// A null table name becomes the empty string, and the alias takes the same value.
				tableName = rsmd.getTableName(index) == null ? "" : rsmd.getTableName(index);
				alias = tableName;
			}
			
			String columnName = rsmd.getColumnLabel(index);
			int fieldType = mapColumnType(rsmd.getColumnType(index));
			String typeName = ColumnTypeMapper.getTypeName(fieldType);
			boolean keyColumn = false;
			
			// The server type name overrides the JDBC type for uuid columns, giving the same code
			// that getTypeInfos uses for uuid.
			if (StringUtils.equalsIgnoreCase("uniqueidentifier", rsmd.getColumnTypeName(index)) 
					|| StringUtils.equalsIgnoreCase("UUID", rsmd.getColumnTypeName(index))) {
				typeName = "UUID";
				fieldType = ColumnTypeMapper.UUID;
			}
			
			// Each column carries the modifiers SystemDataType and its type name, in that order.
			// keyColumn stays false, so no result column is marked as a key, and index - 1 is the
			// zero-based ordinal.
			List<String> typeModifiers = new ArrayList<>();
			typeModifiers.add("SystemDataType");
			typeModifiers.add(typeName);
			columns.add(new ColumnInfo5(index - 1, catalogName, schemaName, tableName, alias, columnName, columnName, 
					fieldType, 0, rsmd.getColumnDisplaySize(index), rsmd.getPrecision(index), 
					rsmd.getScale(index), false, false, false, rsmd.isNullable(index) != ResultSetMetaData.columnNoNulls, 
					rsmd.isReadOnly(index), keyColumn, rsmd.isAutoIncrement(index), null, null, typeModifiers));
		}

		return columns;
	}
	
    /**
     * Key positions are the columns that ColumnUtils.isKeyColumn accepts for these options. They
     * index into names, so the ON CONFLICT target and the SET list share one column order.
     */
    private String buildUpsert(TableName sourceTable, TableName targetTable, BulkOptions options) throws Exception {
        ColumnMetadata[] cols = getColumns(targetTable.getCatalog(), targetTable.getSchema(), targetTable.getTable(), null);
        List<String> names = new ArrayList<>();
        List<Integer> kindexes = new ArrayList<>();
        int count = cols.length;
        
        for (int i = 0; i < count; i++) {
            ColumnMetadata column = cols[i];
            names.add(column.getColumnName());
            
            if (ColumnUtils.isKeyColumn(column, options)) {
                kindexes.add(i);
            }
        }
        
        int[] keyIndexes = new int[kindexes.size()];
        
        for (int i = 0; i < keyIndexes.length; i++) {
            keyIndexes[i] = kindexes.get(i);
        }
        
        // Target is quoted first and source second, matching buildInsertOnConflict's parameter
        // order.
        return buildInsertOnConflict(quoteTableName(targetTable), quoteTableName(sourceTable), names, keyIndexes);
    }
    
    private String buildMergeStatement(TableName sourceTable, TableName targetTable, BulkOptions options) throws Exception {
        ColumnMetadata[] cols = getColumns(targetTable.getCatalog(), targetTable.getSchema(), targetTable.getTable(), null);
        String updateStmt = buildUpdateStatement(cols, sourceTable, targetTable, options);
        String insertStmt = buildInsertStatement(cols, sourceTable, targetTable, options);
        // The result is two statements in one string, UPDATE first and INSERT second, which
        // mergeTableData sends as one request.
        return updateStmt + insertStmt;
    }
    
    /**
     * Example with key id and column name: UPDATE t AS A SET "id"=B."id","name"=B."name" FROM s AS
     * B WHERE A."id"=B."id";, with identifiers as quoteIdentifier renders them. Every column, keys
     * included, is in the SET list.
     */
    private String buildUpdateStatement(ColumnMetadata[] columns, TableName sourceTable, TableName targetTable, BulkOptions options) throws Exception {
        StringBuilder allConditions = new StringBuilder();
        StringBuilder updateCondition = new StringBuilder();
        allConditions.append("UPDATE ").append(quoteTableName(targetTable)).append(" AS A");
        allConditions.append(" SET ");
        
        int count = columns.length;
        for (int i = 0; i < count; i++) {
            ColumnMetadata column = columns[i];
            String name = column.getColumnName();
            
            if (i != 0) {
                allConditions.append(",");
            }
            
            // Set values
            allConditions.append(quoteIdentifier(name)).append("=").append("B.").append(quoteIdentifier(name));
            
            // Construct condition which consists of key columns
            if (ColumnUtils.isKeyColumn(column, options)) {
                if (updateCondition.length() > 0) {
                    updateCondition.append(" AND ");
                }
                
                updateCondition.append("A.").append(quoteIdentifier(name)).append("=");
                updateCondition.append("B.").append(quoteIdentifier(name));
            }
        }
        
        // Add the FROM clause
        allConditions.append(" FROM ").append(quoteTableName(sourceTable)).append(" AS B");
        // Add the WHERE clause matching rows on the key columns
        allConditions.append(" WHERE ").append(updateCondition.toString()).append(";");
        
        return allConditions.toString();
    }
    
    /**
     * Inserts source rows that have no target row with the same keys. S is left-joined to D on all
     * key columns, and only rows whose first D key column is null are kept. Example with key id
     * and column name: INSERT INTO t ("id","name") SELECT T."id",T."name" FROM (SELECT
     * S."id",S."name" FROM s AS S LEFT JOIN t AS D ON S."id" = D."id" WHERE D."id" IS NULL ) AS T.
     */
    private String buildInsertStatement(ColumnMetadata[] columns, TableName sourceTable, TableName targetTable, BulkOptions options) throws Exception {
        StringBuilder insertInto = new StringBuilder();
        StringBuilder sbSelect = new StringBuilder();
        StringBuilder selectFrom = new StringBuilder();
        StringBuilder midJoin = new StringBuilder();
        StringBuilder insertCondition = new StringBuilder();
        insertInto.append("INSERT INTO ").append(quoteTableName(targetTable));
        insertInto.append(" (");
        sbSelect.append("SELECT ");
        selectFrom.append("SELECT ");
        
        int count = columns.length;
        for (int i = 0; i < count; i++) {
            ColumnMetadata column = columns[i];
            String name = column.getColumnName();
            
            if (i != 0) {
                insertInto.append(",");
                sbSelect.append(",");
                selectFrom.append(",");
            }
            
            // Columns to insert into
            insertInto.append(quoteIdentifier(name));
            sbSelect.append("T." + quoteIdentifier(name));
            selectFrom.append("S." + quoteIdentifier(name));
            
            if (ColumnUtils.isKeyColumn(column, options)) {
                // Only the first key column goes into the IS NULL test; an unmatched left-join row
                // has every D column null, so one column is enough to spot it.
                if (insertCondition.length() == 0) {
                    insertCondition.append(" WHERE ").append("D.").append(quoteIdentifier(name)).append(" IS NULL ");
                }
                
                if (midJoin.length() == 0) {
                    midJoin.append(" ON ");
                    midJoin.append("S.").append(quoteIdentifier(name)).append(" = ").append("D.").append(quoteIdentifier(name));
                } else {
                    midJoin.append(" AND ").append("S.").append(quoteIdentifier(name)).append(" = ").append("D.").append(quoteIdentifier(name));
                }
            }
        }
        
        selectFrom.append(" FROM ").append(quoteTableName(sourceTable)).append(" AS S");
        selectFrom.append(" LEFT JOIN ").append(quoteTableName(targetTable)).append(" AS D");
        selectFrom.append(midJoin.toString());
        selectFrom.append(insertCondition.toString());
        sbSelect.append(" FROM (").append(selectFrom.toString()).append(") AS T");
        insertInto.append(") ").append(sbSelect.toString());
        return insertInto.toString();
    }
    
    /**
     * The table parameters arrive already quoted. Example with columns id and name and key id:
     * INSERT INTO t SELECT "id","name" FROM s ON CONFLICT ("id") DO UPDATE SET
     * "id"=excluded."id","name"=excluded."name". In PostgreSQL, excluded is the row that was
     * proposed for insertion.
     */
    private String buildInsertOnConflict(String targetTable, String ttargetTable, List<String> names, int[] keyIndexes) throws Exception {
        StringBuilder on = new StringBuilder();
        StringBuilder update = new StringBuilder();
        StringBuilder select = new StringBuilder();
        
        for (int i = 0; i < keyIndexes.length; i++) {
            if (on.length() > 0) {
                on.append(",");
            }
            
            on.append(quoteIdentifier(names.get(keyIndexes[i])));
        }
        
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            
            if (update.length() > 0) {
                update.append(",");
                // select and update grow together, so the length check on update also places the
                // commas in select.
                select.append(",");
            }
            
            update.append(quoteIdentifier(name)).append("=").append("excluded.").append(quoteIdentifier(name));
            select.append(quoteIdentifier(name));
        }
        
        return "INSERT INTO " + targetTable + " SELECT " + select + " FROM " + ttargetTable + " ON CONFLICT (" + on + ") DO UPDATE SET " + update.toString();
    }

	
	/**
	 * Row converter whose only change is the INDEXOF rewrite, applied both where a value is
	 * expected and where a column is expected.
	 */
	class SqlTranslator extends RowConverter {

		public SqlTranslator(BaseJdbcDriver driver, boolean insert, boolean statisticsFromQuery) {
			super(driver, insert, statisticsFromQuery);
		}
		
		// INDEXOF is rewritten as STRPOS(...) - 1
		@Override
		protected ValueExpression translateValue(ValueExpression value) throws Exception {
			if (value instanceof FunctionExpression) {
				FunctionExpression fx = (FunctionExpression) value;
				
				// Example: INDEXOF('abc', 'b') becomes STRPOS('abc', 'b') - 1 = 1, and a missing
				// substring gives 0 - 1 = -1, turning STRPOS's one-based position into a
				// zero-based one. Window, filter and order-by parts are carried over unchanged.
				if (StringUtils.equalsIgnoreCase(fx.getName(), "INDEXOF")) {
					FunctionExpression strpos = new FunctionExpression("STRPOS", fx.getAlias(), fx.getArguments(), fx.isResolved(), fx.getOptions());
					return new BinaryExpression(BinaryOperator.MINUS, strpos, new ParameterInfo(DataType.NUMBER, "1"));
				}
			}
			
			return super.translateValue(value);
		}
		
		@Override
		protected ColumnExpression rewriteExpression(ColumnExpression ce) throws Exception {
			if (ce instanceof FunctionExpression) {
				FunctionExpression fx = (FunctionExpression) ce;
				
				if (StringUtils.equalsIgnoreCase(fx.getName(), "INDEXOF")) {
					FunctionExpression strpos = new FunctionExpression("STRPOS", fx.getAlias(), fx.getArguments(), fx.isResolved(), fx.getOptions());
					// The column form wraps the same subtraction in an ExpressionWrapper.
					return new ExpressionWrapper(new BinaryExpression(BinaryOperator.MINUS, strpos, new ParameterInfo(DataType.NUMBER, "1")));
				}
			}
			
			return super.rewriteExpression(ce);
		}
	}

}
