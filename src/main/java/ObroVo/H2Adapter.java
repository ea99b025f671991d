/*
 * Connects the driver framework to SQLite database files through the org.sqlite.JDBC driver, and
 * reports one fixed catalog and one schema named after the product. Connection URLs are built from
 * a database or datasource path that must already exist, and are parsed back into a settings table
 * with the path stored under file. Column, key and type metadata are read into the framework's
 * records, with SQLite's loose typing folded into a fixed type table. Values are converted on
 * write (booleans to 0/1, times to text) and on read (times into TimeValue), and the inner dialect
 * rewrites INDEXOF to INSTR and applies NOCASE collation when comparisons ignore case.
 */
package ObroVo;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class H2Adapter extends BaseJdbcDriver {
    private final SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
    /**
     * Used by convertValue to render java.sql.Time values, e.g. a time of 14:05:09 and 250 ms
     * becomes 14:05:09.250.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    /**
     * Prefix removed by parseConnectionUrl before the path and query are split; it is the same
     * prefix buildConnectionUrl writes.
     */
    private static final String[] urlPrefixes = {"jdbc:sqlite:"};

    public H2Adapter(MetadataSource metadataSource) {
        super(metadataSource);
    }

    @Override
    public DriverCapabilities getCapabilities() {
        // Built on the first call and cached in the inherited capabilities field; later calls
        // return the same object.
        if (this.capabilities == null) {
            this.capabilities = new DriverCapabilities();
            this.capabilities.supportsMultipleCatalogs = false;
            // file is the only connection property exposed, the same key parseConnectionUrl fills
            // with the database path.
            this.capabilities.requiredProperties = new String[]{"file"};
            this.capabilities.supportsUpsert = true;
            this.capabilities.supportsTableCopy = true;
        }
        return this.capabilities;
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        // The answer never depends on the database: once ensureConnected has run, a single
        // hard-coded catalog is always returned.
        ensureConnected();

        CatalogInfo[] catalogs = null;
        log("Invoking getCatalogs()", 5);
        log("Single Catalog:Orbitra", 5);
        catalogs = new CatalogInfo[]{new CatalogInfo("Orbitra", null)};

        return catalogs;
    }

    @Override
    public StringRecord[] getSchemas(String catalog) throws Exception {
        ensureConnected();
        log(StringUtils.format("Invoking getSchemas({0})", new String[]{catalog}), 5);
        // A null catalog or the fixed catalog name in any case yields the single schema, named by
        // getProductName; any other catalog yields an empty array rather than an error.
        if ((catalog == null) || (StringUtils.equalsIgnoreCase(catalog, "Orbitra"))) {
            log(StringUtils.format("Single Schema. Catalog:{0}, Schema:{1}", new String[]{"Orbitra", getProductName()}), 5);

            return new StringRecord[]{new StringRecord("Orbitra", getProductName(), null)};
        }

        return new StringRecord[0];
    }

    @Override
    public ColumnInfo3[] getPrimaryKeys(String catalog, String schema, String table)
            throws Exception {
        // Catalog and schema are ignored because only one of each is exposed, so the lookup goes
        // by table name alone.
        return loadPrimaryKeys(null, null, table);
    }

    @Override
    public IndexColumn[] getForeignKeys(String catalog, String schema, String table, int mode)
            throws Exception {
        // As with primary keys, only the table and mode reach the lookup.
        return loadForeignKeys(null, null, table, mode);
    }

    @Override
    public AlterTableResult alterTable(ColumnAlterSpec alterSpec, TableName table, BulkOptions options)
            throws Exception {
        // Works on a copy, so the caller's options keep their flags while the disabled ones are
        // removed here.
        BulkOptions effectiveOptions = options.copy();
        if (effectiveOptions.hasMode(1)) {
            if (effectiveOptions.hasFlag(32)) {
                // -33 is ~32 in two's complement, so the AND clears only the 32 bit; e.g. flags 48
                // become 16.
                effectiveOptions.flags &= -33;
                log(2, LogCategory.SCHEMA.forSource(getLogName()),
                        "The column data type alteration is disabled.", new Object[0]);
            }
            if (effectiveOptions.hasFlag(16)) {
                // Likewise -17 is ~16 and clears only the 16 bit; both checks run, so flags 48 end
                // as 0 and two messages are logged.
                effectiveOptions.flags &= -17;
                log(2, LogCategory.SCHEMA.forSource(getLogName()),
                        "The column size alteration is disabled.", new Object[0]);
            }
        }

        return super.alterTable(alterSpec, table, effectiveOptions);
    }

    @Override
    public PreparedStatement prepareUpsert(TableName table, ColumnMetadata[] columns, Integer[] columnIndexes)
            throws Exception {
        FunctionRegistry registry = this.registry;

        StringBuilder columnList = new StringBuilder();
        StringBuilder valueList = new StringBuilder();

        // Each entry of columnIndexes picks a column by position in columns, and -1 marks a slot
        // with no column, which is skipped. Placeholder names come from the slot position, so for
        // {2, -1, 0} the statement lists columns[2] and columns[0] with placeholders @p1 and @p3.
        for (int i = 0; i < columnIndexes.length; i++) {
            if (columnIndexes[i].intValue() == -1) {
                continue;
            }
            ColumnMetadata column = columns[columnIndexes[i].intValue()];
            // A comma goes before every entry but the first, keeping the column list and the value
            // list aligned one to one.
            if (columnList.length() > 0) {
                columnList.append(",");
                valueList.append(",");
            }
            columnList.append(registry.quoteIdentifier(column.getColumnName()));
            valueList.append(new ParameterInfo("@p" + (i + 1)).toSql(registry));
        }

        String tableName = quoteTableName(table);
        // REPLACE INTO inserts the row or replaces the one with a conflicting key, which matches
        // supportsUpsert being set in the capabilities.
        String sql = "REPLACE INTO " + tableName + " (" + columnList.toString() + ") VALUES (" + valueList
                .toString() + ")";

        return this.connection.prepareStatement(sql);
    }

    @Override
    public void setParameters(PreparedStatement statement, Object[] values) throws Exception {
        // Values bind in array order to JDBC positions starting at 1, so values[0] goes to
        // parameter 1.
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
    }

    @Override
    public TableName createTempTable(TableName source, TableName target, boolean dropExisting,
                               BulkOptions options) throws Exception {
        // Each part of the target name is normalised, but getQualifiedTableName later drops
        // catalog and schema, so only the table part reaches the SQL.
        TableName targetName = new TableName(normalizeName(target.getCatalog()), normalizeName(target.getSchema()),
                normalizeName(target.getName()));

        String targetTable = quoteTableName(targetName);
        String sourceTable = quoteTableName(source);

        // Dropping first lets CREATE TABLE succeed when the target exists, and IF EXISTS keeps the
        // drop from failing when it does not.
        if (dropExisting) {
            String dropSql = StringUtils.format("DROP TABLE IF EXISTS {0};\n", new String[]{targetTable});
            execute(new ProtocolRequest(new QueryExpression(dropSql, null, StatementType.DROP), 1), null, 0);
        }

        // CREATE TABLE AS SELECT copies column layout and rows in one statement; without
        // dropExisting, an existing target makes this statement fail.
        String createSql = StringUtils.format("CREATE TABLE {0} AS SELECT * FROM {1};", new String[]{targetTable, sourceTable});
        execute(new ProtocolRequest(new QueryExpression(createSql, null, StatementType.CREATE), 1), null, 0);

        // The normalised name is returned so callers address the table as it was created.
        return targetName;
    }

    @Override
    public String getProductName() {
        return "SQLite";
    }

    @Override
    protected ConnectionBase2 createDriver(String url, String name, HashMap<String, String> properties)
            throws Exception {
        // The driver is chosen by class name alone; url, name and properties are not used.
        return ConnectionBase2.create("org.sqlite.JDBC");
    }

    @Override
    protected RowConverter createRowConverter() {
        // The dialect is the inner SqliteDialect with both mode flags off.
        return new SqliteDialect(this, false, false);
    }

    @Override
    protected String getCatalogName(ResultSetReader reader) throws Exception {
        // Same fixed name as getCatalogs4 whatever the row holds, so key records line up with the
        // single catalog.
        return "Orbitra";
    }


    @Override
    protected String getSchemaName(ResultSetReader reader) throws Exception {
        return getProductName();
    }


    @Override
    protected String buildConnectionUrl(HashMap<String, String> properties) throws Exception {
        // database takes precedence, and datasource is read only when database is absent.
        String database = properties.get("database");
        if (database == null) {
            database = properties.get("datasource");
        }

        // Missing and empty values are both rejected before the file check.
        if ((database == null) || (database.length() <= 0)) {
            throw new ConnectorException2("SQLite", "You must provide a value for the database to connect to.");
        }

        File databaseFile = new File(database);
        // The file must already exist, so this path never points the driver at a database file
        // that is not there yet.
        if (!databaseFile.exists()) {
            throw new ConnectorException2("SQLite",
                    "The specified database could not be found: " + database + ".");
        }

        // The path is appended without encoding, e.g. /data/app.db gives jdbc:sqlite:/data/app.db.
        StringBuffer url = new StringBuffer();
        url.append("jdbc:sqlite:").append(database);

        return url.toString();
    }


    @Override
    protected ColumnMetadata readColumn(ResultSetReader reader,
                                             List<String> primaryKeyColumns, String catalog, String schema, String table)
            throws Exception {
        // Values from the row are used, with the passed names as fallback.
        catalog = reader.getString("TABLE_CAT", catalog);
        schema = reader.getString("TABLE_SCHEM", schema);
        table = reader.getString("TABLE_NAME", table);

        String columnName = reader.getString("COLUMN_NAME");
        String typeName = reader.getString("TYPE_NAME");
        // The type is derived from the declared type name; bigint and blob are pinned to the codes
        // getTypeInfo lists as BIGINT and BINARY.
        int typeFromName = ColumnTypeMapper.toSqlType(typeName);
        if (StringUtils.equalsIgnoreCase(typeName, "bigint")) {
            typeFromName = -5;
        } else if (StringUtils.equalsIgnoreCase(typeName, "blob")) {
            typeFromName = -2;
        }

        int dataType = mapColumnType(reader.getInt("DATA_TYPE", -99));
        // Whenever the two codes disagree the name-derived one is kept, so dataType always ends as
        // typeFromName.
        if (typeFromName != dataType) {
            dataType = typeFromName;
        }
        // Searchability is judged from the raw DATA_TYPE and the type name, not from the adjusted
        // dataType.
        String searchable = getSearchable(reader.getInt("DATA_TYPE", -99), typeName);

        // Attributes are stored as alternating name and value entries.
        List attributes = new ArrayList();
        attributes.add("SystemDataType");
        attributes.add(getTypeName(dataType));
        attributes.add("isSearchable");
        attributes.add(searchable);

        // 2000 is used when no column size is reported.
        int columnSize = reader.getInt("COLUMN_SIZE", 2000);

        // Nullability reads the IS_NULLABLE text first and falls back to NULLABLE equal to 1;
        // primary-key status comes from listContains over the key column names.
        return new ColumnMetadata(reader.getInt("ORDINAL_POSITION"), catalog,
                schema, table, columnName, dataType, 0, columnSize, JdbcTypeUtils
                .getBufferLength(dataType, columnSize), reader.getInt("DECIMAL_DIGITS"), reader
                .getBoolean("IS_GENERATEDCOLUMN"), true, false, StringUtils.toBoolean(reader.getString("IS_NULLABLE"),
                reader.getInt("NULLABLE") == 1), reader.getBoolean("ISREADONLY"), listContains(primaryKeyColumns, columnName), StringUtils
                .toBoolean(reader.getString("IS_AUTOINCREMENT"), false), reader
                .getString("REMARKS"),
                null, attributes);
    }

    @Override
    protected ColumnInfo3 readPrimaryKey(ResultSetReader result, String catalog,
                                             String schema) throws Exception {
        // Catalog and schema come from the fixed names, not from the row or the arguments.
        return new ColumnInfo3(result.getShort("KEY_SEQ"), result.getString("PK_NAME"),
                getCatalogName(result), getSchemaName(result), result.getString("TABLE_NAME"), result.getString("COLUMN_NAME"), null);
    }


    @Override
    protected IndexColumn readForeignKey(ResultSetReader result, String catalog,
                                             String schema)
            throws Exception {
        // Both sides of the key get the same fixed catalog and schema, since only one of each is
        // exposed.
        return new IndexColumn(result.getShort("KEY_SEQ"), getCatalogName(result),
                getSchemaName(result), result.getString("PKTABLE_NAME"), result.getString("PKCOLUMN_NAME"),
                getCatalogName(result), getSchemaName(result), result.getString("FKTABLE_NAME"), result.getString("FKCOLUMN_NAME"),

                result.getString("PK_NAME"), result.getString("FK_NAME"), result.getInt("DEFERRABILITY"), null);
    }


    @Override
    protected String buildMaxQuery(String column, String catalog, String schema, String table)
            throws Exception {
        // The column name is both the aggregate and its alias, e.g. SELECT MAX(id) AS id FROM
        // items, so the result reads back under the same name; the table is qualified by name
        // only.
        return StringUtils.format("SELECT MAX({0}) AS {1} FROM {2}",
                new String[]{column, column, quoteTableName(new TableName(catalog,
                        schema, table))});
    }

    @Override
    protected int toNativeType(int i) {
        // Code 16, listed as BIT in getTypeInfo, is folded into 4 (INTEGER), matching the storage
        // of booleans as 0/1; every other code passes through.
        switch (i) {
            case Types.BOOLEAN:
                return Types.INTEGER;
        }

        return i;
    }


    @Override
    public Object convertValue(Object value, int i, int j) throws Exception {
        // Null passes through before any type checks.
        if (value == null) {
            return null;
        }

        // For type 92 (TIME in getTypeInfo), a TimeValue uses its own text form and a
        // java.sql.Time goes through timeFormat; other objects fall through to the base
        // conversion.
        if (i == Types.TIME) {
            if ((value instanceof TimeValue)) {
                return value.toString();
            }
            if ((value instanceof Time)) {
                return this.timeFormat.format(value);
            }

        }

        // SQLite has no boolean type, store booleans as 0/1
        if ((i == Types.BOOLEAN) &&
                ((value instanceof Boolean))) {
            boolean bool = ((Boolean) value).booleanValue();
            int k = bool ? 1 : 0;
            value = Integer.valueOf(k);
        }


        // The converted value, or the original when no branch applied, then gets the base class
        // handling with the same type codes.
        return super.convertValue(value, i, j);
    }


    @Override
    protected DialectBase createSchemaSyncer() {
        // Verbosity starts at 1; a missing, empty or unparsable setting leaves it there.
        String verbosityValue = this.config.getSetting("Verbosity");
        int i = 1;
        if (!StringUtils.isNullOrEmpty(verbosityValue)) {
            try {
                i = StringUtils.toInt(verbosityValue, i);
            } catch (ConnectorException2 ignored) {
                // keep the default verbosity
            }
        }

        return new TableSchemaSyncer(this, this.config.getConnection(), i, 2);
    }

    @Override
    protected Vector getTypeInfo() {
        // Each entry maps one JDBC type code to the native type used when creating columns.
        // Several codes share one native name (TEXT, INT, REAL, BLOB, DATETIME) because SQLite
        // keeps only a few storage classes.
        Vector types = new Vector();
        TypeInfo typeInfo = new TypeInfo();
        typeInfo.typeName = "TEXT";
        typeInfo.dataType = Types.VARCHAR;
        typeInfo.precision = 2147483647;
        typeInfo.createFormat = "TEXT";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "VARCHAR";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "TEXT";
        // Only this entry sets nativeType, pointing CHAR at the VARCHAR code 12, while both
        // create TEXT.
        typeInfo.nativeType = Types.VARCHAR;
        typeInfo.dataType = Types.CHAR;
        typeInfo.precision = 2147483647;
        typeInfo.createFormat = "TEXT";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "CHAR";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "INT";
        // BIT is created as INT, consistent with normalizeType and convertValue turning booleans
        // into 0/1 integers.
        typeInfo.dataType = Types.BOOLEAN;
        typeInfo.precision = 10;
        typeInfo.createFormat = "INT";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "BIT";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "BLOB";
        typeInfo.dataType = Types.BINARY;
        typeInfo.precision = 2147483647;
        typeInfo.createFormat = "BLOB";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "BINARY";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "BLOB";
        typeInfo.dataType = Types.VARBINARY;
        typeInfo.precision = 2147483647;
        typeInfo.createFormat = "BLOB";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "VARBINARY";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "BIGINT";
        typeInfo.dataType = Types.BIGINT;
        typeInfo.precision = 10;
        typeInfo.createFormat = "BIGINT";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "BIGINT";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "INT";
        typeInfo.dataType = Types.INTEGER;
        typeInfo.precision = 10;
        typeInfo.createFormat = "INT";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "INTEGER";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "INT";
        typeInfo.dataType = Types.SMALLINT;
        typeInfo.precision = 10;
        typeInfo.createFormat = "INT";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "SMALLINT";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "REAL";
        typeInfo.dataType = Types.FLOAT;
        // FLOAT, DOUBLE and DECIMAL all become REAL with a size of 53.
        typeInfo.precision = 53;
        typeInfo.createFormat = "REAL";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "FLOAT";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "REAL";
        typeInfo.dataType = Types.DOUBLE;
        typeInfo.precision = 53;
        typeInfo.createFormat = "REAL";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "DOUBLE";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "REAL";
        typeInfo.dataType = Types.DECIMAL;
        typeInfo.precision = 53;
        typeInfo.createFormat = "REAL";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "DECIMAL";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();

        typeInfo.typeName = "DATE";
        typeInfo.dataType = Types.DATE;
        typeInfo.precision = 3;

        typeInfo.createFormat = "DATE";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "DATE";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();

        typeInfo.typeName = "DATETIME";
        // TIME and TIMESTAMP both create DATETIME columns, and readValue and convertValue handle
        // the difference between them.
        typeInfo.dataType = Types.TIME;
        typeInfo.precision = 5;

        typeInfo.createFormat = "DATETIME";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "TIME";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();

        typeInfo.typeName = "DATETIME";
        typeInfo.dataType = Types.TIMESTAMP;
        typeInfo.precision = 8;

        typeInfo.createFormat = "DATETIME";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "TIMESTAMP";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "BLOB";
        // The type listed as UUID is stored as a 16-byte BLOB and is marked neither best match nor
        // searchable.
        typeInfo.dataType = ColumnTypeMapper.UUID;
        typeInfo.precision = 16;
        typeInfo.createFormat = "BLOB";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "UUID";
        typeInfo.fixedSize = false;
        typeInfo.searchable = false;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        return types;
    }

    @Override
    protected int mapColumnType(int type) {
        return super.mapColumnType(type);
    }

    @Override
    public String quoteTableName(TableName table) throws Exception {
        // Catalog and schema are discarded before the base class qualifies the name, so every
        // table is addressed by its bare name.
        return super.quoteTableName(new TableName(null, null, table.getName(), null));
    }


    @Override
    protected Hashtable getConnectionProperties(String url) throws Exception {
        // The prefix is removed first and the rest is split at the first '?', e.g.
        // jdbc:sqlite:/data/app.db?mode=ro gives path /data/app.db and query mode=ro.
        String path = stripUrlPrefix(url, urlPrefixes);

        int i = path.indexOf("?");
        String query = null;
        if (i != -1) {
            // A trailing '?' with nothing after it leaves query null, so no settings are parsed.
            if (i + 1 < path.length()) {
                query = path.substring(i + 1);
            }
            path = path.substring(0, i);
        }

        Hashtable settings = query == null ? null : ConnectionHelper.parseSettings(query);
        if (settings == null) {
            settings = new Hashtable();
        }

        // file is set last, so the path overrides any file key given in the query string.
        settings.put("file", path);

        return settings;
    }


    @Override
    protected Object readValue(ResultSet dr, int i, int j)
            throws Exception {
        // Timestamps are read again under the configured timestampReadType instead of 93 itself.
        if (j == Types.TIMESTAMP) {
            return readValue(dr, i, this.timestampType);
        }

        if (j == Types.TIME) {
            // i is zero-based while JDBC columns start at 1, hence i + 1.
            return TimeValue.fromTime(dr.getTime(i + 1));

        }

        return super.readValue(dr, i, j);
    }

    /**
     * A null list gives false; otherwise each non-null entry is compared with equals, and the
     * first match returns true.
     */
    private boolean listContains(List<String> values, String value) {
        if (values != null) {
            Iterator iterator = values.iterator();
            while (iterator.hasNext()) {
                String str = (String) iterator.next();
                if (str != null) {
                    int i = str.equals(value) ? 0 : -1;
                    if (i > -1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isSqliteUrl(String value) {
        // Any non-empty value containing sqlite in any case matches, which also covers the driver
        // class name.
        return (!StringUtils.isNullOrEmpty(value)) && ((StringUtils.containsIgnoreCase(value, "sqlite")) || (StringUtils.containsIgnoreCase(value, "org.sqlite.JDBC")));
    }

    /**
     * Dialect that rewrites expressions for SQLite before SQL is generated, built by createDialect
     * with the outer adapter as its driver.
     */
    class SqliteDialect extends RowConverter {
        public SqliteDialect(BaseJdbcDriver driver, boolean nativeMode, boolean bulkMode) {
            super(driver, nativeMode, bulkMode);
        }

        @Override
        protected ValueExpression translateValue(ValueExpression expression)
                throws Exception {
            if ((expression instanceof FunctionExpression)) {
                FunctionExpression function = (FunctionExpression) expression;
                if (StringUtils.equalsIgnoreCase(function.getName(), "INDEXOF")) {
                    // INSTR gets the same qualifier, parameters, alias and arguments, and then one
                    // is subtracted: INSTR('abc','b') is 2, so the result is 1, and a miss (0)
                    // becomes -1.
                    FunctionExpression instr = new FunctionExpression("INSTR",
                            function.getAlias(), function.getArguments(), function
                            .isResolved(), function.getOptions());

                    // INSTR is 1-based, INDEXOF is 0-based
                    return new BinaryExpression(BinaryOperator.MINUS, instr,
                            new ParameterInfo(DataType.NUMBER, "1"));
                }
            }

            return super.translateValue(expression);
        }

        @Override
        protected ColumnExpression rewriteExpression(ColumnExpression expression)
                throws Exception {
            if ((expression instanceof FunctionExpression)) {
                FunctionExpression function = (FunctionExpression) expression;
                if (StringUtils.equalsIgnoreCase(function.getName(), "INDEXOF")) {
                    FunctionExpression instr = new FunctionExpression("INSTR",
                            function.getAlias(), function.getArguments(), function
                            .isResolved(), function.getOptions());

                    // Same INSTR-minus-one rewrite as rewriteFunction, wrapped so it fits where a
                    // ColumnExpression is required.
                    ExpressionWrapper wrappedExpression = new ExpressionWrapper(new BinaryExpression(BinaryOperator.MINUS, instr,
                            new ParameterInfo(DataType.NUMBER, "1")));

                    return wrappedExpression;
                }
            }

            return super.rewriteExpression(expression);
        }

        @Override
        protected Column rewriteCollation(Column column)
                throws Exception {
            Column result = super.rewriteCollation(column);
            // When comparisons ignore case, the base result is replaced by a clone of the incoming
            // column with precision set to NOCASE, and the original column is left untouched.
            if (!options.caseSensitive) {
                result = (Column) column.clone();
                result.precision = "NOCASE";
            }
            return result;
        }
    }
}
