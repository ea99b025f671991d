/*
 * Adapts the shared JDBC driver base to an Access database reached through a "jdbc:odbc:"
 * connection URL. Connection settings become a "jdbc:odbc:Driver=...;DBQ=...;" URL, and every
 * metadata call reports one fixed catalog and one schema named after the product, whatever the
 * database holds. Values pass through the timestamp, type-code and type-info mappings here before
 * the base class uses them. Bulk support consists of createTempTable, which copies a table's
 * columns into an empty staging table, and applyChanges, which joins a source table back to the
 * target in a single UPDATE statement.
 */
package ObroVo;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Dialect provider for Microsoft Access.
 */
public class AccessDatabaseDriver extends BaseJdbcDriver
{
    /**
     * Prefix list handed to stripUrlPrefix before a URL's settings are parsed; buildConnectionUrl
     * writes the same prefix when it assembles a URL.
     */
    private static final String[] odbcUrlPrefixes = new String[]{"jdbc:odbc:"};

    public AccessDatabaseDriver(MetadataSource source)
    {
        super(source);
    }

    @Override
    public DriverCapabilities getCapabilities()
    {
        // Built on the first call and kept in the inherited capabilities field, so later calls
        // return that same object.
        if (capabilities == null)
        {
            capabilities = new DriverCapabilities();
            capabilities.supportedCommands = new String[]{"CREATE", "DROP", "INSERT", "UPDATE", "DELETE", "MERGE",
                    "BULKINSERT", "BULKUPDATE", "BULKDELETE"};
            capabilities.requiredProperties = new String[]{"dbq"};
            capabilities.capabilitiesLoaded = true;
        }
        return capabilities;
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception
    {
        ensureConnected();

        log("Invoking getCatalogs()", 5);
        log("Single Catalog:CData", 5);

        // Reports one catalog with a fixed name no matter what the connection holds;
        // getCatalogName returns the same name, so catalog values in other metadata agree with
        // this list.
        return new CatalogInfo[]{new CatalogInfo("CData", null)};
    }

    @Override
    public StringRecord[] getSchemas(String catalog) throws Exception
    {
        ensureConnected();

        log(StringUtils.format("Invoking getSchemas({0})", new String[]{catalog}), 5);

        // A null catalog, or one equal to the fixed catalog name ignoring case, yields the single
        // schema named by getProductName; any other catalog gives an empty array rather than an
        // error.
        if (catalog != null && !StringUtils.equalsIgnoreCase(catalog, "CData"))
        {
            return new StringRecord[0];
        }

        log(StringUtils.format("Single Schema. Catalog:{0}, Schema:{1}",
                new String[]{"CData", getProductName()}), 5);

        return new StringRecord[]{new StringRecord("CData", getProductName(), null)};
    }

    @Override
    protected Object readValue(ResultSet resultSet, int index, int type) throws Exception
    {
        // Only TIMESTAMP columns are read through readTimestamp with the inherited
        // timestampCalendar; every other type falls through to the base reader.
        if (type == Types.TIMESTAMP)
        {
            return readTimestamp(resultSet, index, timestampCalendar);
        }
        else
        {
            return super.readValue(resultSet, index, type);
        }
    }

    @Override
    protected Hashtable parseConnectionString(String url) throws Exception
    {
        // The "jdbc:odbc:" prefix list goes to stripUrlPrefix, and what it returns is parsed into
        // the settings table by ConnectionHelper.parseSettings.
        return ConnectionHelper.parseSettings(stripUrlPrefix(url, odbcUrlPrefixes));
    }

    @Override
    protected String buildConnectionUrl(HashMap<String, String> settings) throws Exception
    {
        // Keys are looked up with exact case, "Driver" and "DBQ"; a missing or empty value for
        // either throws ConnectorException2 and no URL is returned. Example: Driver=d and
        // DBQ=f.mdb give "jdbc:odbc:Driver=d;DBQ=f.mdb;".
        StringBuffer url = new StringBuffer();

        // 1. Driver (Required)
        String driver = settings.get("Driver");

        if (StringUtils.isNullOrEmpty(driver))
        {
            throw new ConnectorException2("Access", "You must provide a driver to connect access.");
        }

        url.append("jdbc:odbc:").append("Driver=").append(driver)
                .append(";");

        // 2. DBQ (Required)
        String dbq = settings.get("DBQ");

        if (dbq == null || dbq.length() <= 0)
        {
            throw new ConnectorException2("Access", "You must provide a DBQ to connect access.");
        }

        url.append("DBQ=").append(dbq)
                .append(";");

        return url.toString();
    }

    @Override
    protected ConnectionBase2 createDriver(String url, String driverName, HashMap<String, String> settings) throws Exception
    {
        // driverName and settings are not used; the connection is created from the URL alone.
        return ConnectionBase2.create(url);
    }

    /**
     * Creates and returns a new instance of JDBC-ODBC Bridge driver specific data type converter.
     *
     * @return a new instance of data type converter.
     */
    @Override
    protected RowConverter createRowConverter()
    {
        return (new RowConverter(this, false, false));
    }

    @Override
    public void configureStatement(Statement statement, int value) throws Exception
    {
        // Intentionally does nothing.
    }

    @Override
    protected String getCatalogName(ResultSetReader reader) throws Exception
    {
        // Ignores the reader and returns the fixed catalog name for every row, matching
        // getCatalogs.
        return "CData";
    }

    @Override
    protected String getSchemaName(ResultSetReader reader) throws Exception
    {
        // Returns the product name for every row, matching the single schema reported by
        // getSchemas.
        return getProductName();
    }

    @Override
    public ColumnMetadata[] getColumns(String catalog, String schema, String table, String column) throws Exception
    {
        // Key columns are fetched first, from unique indexes through getKeyColumns, and handed to
        // readColumns with the column result set; catalog and schema are only logged and
        // forwarded, while the driver's metadata query uses null for both and filters by table
        // name alone.
        ensureConnected();

        log(StringUtils.format("Invoking getColumns({0}, {1}, {2})",
                new String[]{catalog, schema, table}), 2);

        // Get primary keys.
        List keyColumns = getKeyColumns((String) null, (String) null, table);

        // The column name pattern is ignored; all columns of the table are returned.
        column = null;

        // 1. Get columns information from the JDBC driver.
        ResultSetReader reader = new ResultSetReader(connection
                .getMetaData().getColumns(null, null, table, column));

        // 2. Create and return the columns meta data from the columns result set.
        return (readColumns(reader, keyColumns, catalog, schema, table));
    }

    @Override
    protected String buildMaxQuery(String column, String catalog, String schema, String table) throws Exception
    {
        // Ignores catalog, schema and table: rather than a maximum over the table, the query reads
        // @@Identity, the last identity value generated on this connection, aliased to the column
        // name. Example: column "id" gives "SELECT @@Identity AS id".
        return StringUtils.format("SELECT @@Identity AS {0}", new String[]{column});
    }

    @Override
    protected List<String> getKeyColumns(String catalog, String schema, String table) throws Exception
    {
        List keyColumns = new ArrayList();
        ResultSet resultSet = null;

        try
        {
            // unique=true limits the rows to unique indexes, so columns of any unique index count
            // as keys, not only the primary key; a column that sits in two unique indexes is added
            // twice.
            resultSet = connection.getMetaData()
                    .getIndexInfo(null, null, table, true, true);

            while (resultSet.next())
            {
                String columnName = resultSet.getString("COLUMN_NAME");

                // Statistic rows from getIndexInfo carry no column name and are skipped.
                if (columnName != null)
                {
                    keyColumns.add(columnName);
                }
            }
        }
        finally
        {
            // Close failures are swallowed so they cannot replace the list being returned or an
            // exception thrown by the loop above.
            try
            {
                if (resultSet != null)
                {
                    resultSet.close();
                }
            }
            catch (Exception ignored)
            {
            }
        }

        return keyColumns;
    }

    @Override
    public FunctionRegistry getRegistry()
    {
        // A new registry is created on every call rather than cached like the capabilities.
        return new FunctionRegistry("[%s]", "?", false, true, false, false, false);
    }

    /**
     * Query table's structural information from the database and return the list of table
     * information objects.
     *
     * @param catalog catalog name.
     * @param schema  schema name.
     * @param tables  true to list tables, false to list views.
     * @return list of table information objects.
     * @throws Exception if  function fails
     */
    @Override
    protected TableInfo[] getTables(String catalog, String schema, boolean tables) throws Exception
    {
        // Retrieve available tables.
        ResultSetReader reader = new ResultSetReader(connection
                .getMetaData().getTables(null, null, null, new String[]{tables ? "TABLE" : "VIEW"}));

        // Return the found tables.
        return readTables(reader);
    }

    /**
     * Retrieves schema synchronizer.
     *
     * @return instance of schema synchronizer.
     */
    @Override
    protected DialectBase createSchemaSyncer()
    {
        return (TableSchemaSyncer) super.createSchemaSyncer();
    }

    @Override
    public Object convertValue(Object value, int type, int options) throws Exception
    {
        // Null passes through as null without reaching the range check or the base conversion.
        if (value == null)
        {
            return null;
        }

        // Timestamps are range-checked before conversion, using the year of a default-time-zone
        // Calendar set to the timestamp's milliseconds. Example: a timestamp in 1700 with options
        // 1 (lowest bit set) converts to null, while with options 0 it throws ValueRangeException;
        // timestamps from 1753 on, and every non-timestamp value, go straight to the base
        // conversion.
        if (value instanceof java.sql.Timestamp)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTimeInMillis(((Timestamp) value).getTime());

            if (calendar.get(Calendar.YEAR) < 1753)
            {
                if ((options & 1) > 0)
                {
                    return null;
                }

                throw new ValueRangeException(Messages
                        .format("Value [{0}] does not fall within the expected range,", new Object[]{value.toString()}));
            }
        }

        return super.convertValue(value, type, options);
    }

    @Override
    public String getProductName()
    {
        return "Access";
    }

    @Override
    protected int mapColumnType(int type)
    {
        // Only a default branch exists, so every JDBC type code comes back unchanged.
        switch (type)
        {
            default:
                return type;
        }
    }

    /**
     * Converts JDBC data type into internal (JDBC-ODBC bridge) data type.
     *
     * @param type JDBC data type.
     * @return native database data type.
     */
    @Override
    protected int toNativeType(int type)
    {
        // Example: Types.NUMERIC is sent as DECIMAL, BIT as BOOLEAN and REAL as FLOAT; any other
        // code is left to the base mapping.
        if (Types.NUMERIC == type)
        {
            return Types.DECIMAL;
        }

        if (Types.BIT == type)
        {
            return Types.BOOLEAN;
        }

        if (Types.REAL == type)
        {
            return Types.FLOAT;
        }

        return super.toNativeType(type);
    }

    @Override
    protected Vector getTypeInfo()
    {
        // Builds a fresh list on each call in a fixed order. Several JDBC types share one created
        // type name: VARCHAR and CHAR each get a "VARCHAR" and a "LONGTEXT" entry, BIGINT and
        // INTEGER both use "LONG", and DATE, TIME and TIMESTAMP all use "DATETIME". localTypeName
        // repeats the JDBC type name rather than the created name.
        Vector types = new Vector();
        TypeInfo typeInfo = new TypeInfo();

        typeInfo.typeName = "VARCHAR";
        typeInfo.dataType = Types.VARCHAR;
        typeInfo.precision = 255;
        typeInfo.createFormat = "VARCHAR";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "VARCHAR";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        // Same JDBC type as the entry above; it differs only in name, create format and
        // Integer.MAX_VALUE precision instead of 255.
        typeInfo = new TypeInfo();
        typeInfo.typeName = "LONGTEXT";
        typeInfo.dataType = Types.VARCHAR;
        typeInfo.precision = Integer.MAX_VALUE;
        typeInfo.createFormat = "LONGTEXT";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "VARCHAR";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "VARCHAR";
        typeInfo.dataType = Types.CHAR;
        typeInfo.precision = 255;
        typeInfo.createFormat = "VARCHAR";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "CHAR";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "LONGTEXT";
        // The only entry in this list that also sets nativeType, here to VARCHAR.
        typeInfo.nativeType = Types.VARCHAR;
        typeInfo.dataType = Types.CHAR;
        typeInfo.precision = Integer.MAX_VALUE;
        typeInfo.createFormat = "LONGTEXT";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "CHAR";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "BIT";
        typeInfo.dataType = Types.BOOLEAN;
        typeInfo.precision = 1;
        typeInfo.createFormat = "BIT";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "BIT";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "LONGBINARY";
        typeInfo.dataType = Types.BINARY;
        typeInfo.precision = Integer.MAX_VALUE;
        typeInfo.createFormat = "LONGBINARY";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "BINARY";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "LONGBINARY";
        typeInfo.dataType = Types.VARBINARY;
        typeInfo.precision = Integer.MAX_VALUE;
        typeInfo.createFormat = "LONGBINARY";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "VARBINARY";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        // BIGINT and the INTEGER entry below are both created as LONG with precision 19.
        typeInfo = new TypeInfo();
        typeInfo.typeName = "LONG";
        typeInfo.dataType = Types.BIGINT;
        typeInfo.precision = 19;
        typeInfo.createFormat = "LONG";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "BIGINT";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "LONG";
        typeInfo.dataType = Types.INTEGER;
        typeInfo.precision = 19;
        typeInfo.createFormat = "LONG";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "INTEGER";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "SHORT";
        typeInfo.dataType = Types.SMALLINT;
        typeInfo.precision = 5;
        typeInfo.createFormat = "SHORT";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "SMALLINT";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);


        typeInfo = new TypeInfo();
        typeInfo.typeName = "SINGLE";
        typeInfo.dataType = Types.FLOAT;
        typeInfo.precision = 24;
        typeInfo.createFormat = "SINGLE";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "FLOAT";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "DOUBLE";
        typeInfo.dataType = Types.DOUBLE;
        typeInfo.precision = 53;
        typeInfo.createFormat = "DOUBLE";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "DOUBLE";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "CURRENCY";
        typeInfo.dataType = Types.DECIMAL;
        typeInfo.precision = 53;
        typeInfo.createFormat = "CURRENCY";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "DECIMAL";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        // The three date entries are created as DATETIME with precision 8 and differ only in
        // dataType and localTypeName.
        typeInfo = new TypeInfo();
        typeInfo.typeName = "DATETIME";
        typeInfo.dataType = Types.DATE;
        typeInfo.precision = 8;
        typeInfo.createFormat = "DATETIME";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "DATE";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "DATETIME";
        typeInfo.dataType = Types.TIME;
        typeInfo.precision = 8;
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

        return types;
    }

    /**
     * Creates target table with the schema of source table.
     *
     * @param source  source table name to retrieve the data from
     * @param target  target table name to insert the data into
     * @param replace true to drop the target table first if it exists.
     * @param options operation options
     * @return new table name
     * @throws Exception if function fails
     */
    @Override
    public TableName createTempTable(TableName source, TableName target, boolean replace, BulkOptions options) throws Exception
    {
        // Each part of target is normalized before quoting, and this normalized name is what the
        // method returns; source is quoted as given.
        target = new TableName(normalizeName(target.getCatalog()),
                normalizeName(target.getSchema()), normalizeName(target.getTable()));

        String targetName = quoteTableName(target);
        String sourceName = quoteTableName(source);

        // 1. Drop the target table, if exists.
        if (replace)
        {
            // Delete the target table.
            if (getTables(target.getCatalog(), target.getSchema(), target.getTable(), (String[]) null).length > 0)
            {
                // Reached only when replace is true and the table lookup finds at least one match;
                // a failed DROP is only logged at level 5, and the method goes on to the SELECT
                // INTO.
                try
                {
                    String dropSql = StringUtils.format("DROP TABLE {0}", new String[]{targetName});

                    execute(new ProtocolRequest(new QueryExpression(dropSql, null,
                            StatementType.UNKNOWN), 1), null, 0);
                }
                catch (Exception e)
                {
                    log(StringUtils.format("Dropping '{0}' table is failed. {1}",
                            new String[]{targetName, StringUtils.getMessage(e)}), 5);
                }
            }
        }

        // 2. Create the target table using select into statement.
        String createSql = StringUtils.format("SELECT * INTO {0} FROM {1} WHERE 1=0;",
                new String[]{targetName, sourceName});

        // "SELECT * INTO ... WHERE 1=0" creates a new table with the source's columns but copies
        // no rows, since the condition is false for every row.
        execute(new ProtocolRequest(
                new QueryExpression(createSql, null, StatementType.UNKNOWN), 1), null, 0);

        // 3. If everything works fine, then return the name of the new table.
        return (target);
    }

    /**
     * Executes bulk update operation.
     *
     * @param source  source table name to retrieve the data from
     * @param target  target table name to insert the data into
     * @param options operation options
     * @throws Exception if function fails.
     */
    @Override
    public void applyChanges(TableName source, TableName target, BulkOptions options) throws Exception
    {
        // 0. Normalize names.
        TableName normalized = new TableName(normalizeName(target.getCatalog()),
                normalizeName(target.getSchema()), normalizeName(target.getTable()));

        String targetName = quoteTableName(target);

        // 1. Get the columns of the destination table.
        ColumnMetadata[] columns = getColumns(normalized.getCatalog(), normalized.getSchema(), normalized.getTable(),
                (String) null);

        // 2. List of all columns and the keys of the destination table.
        List columnNames = new ArrayList();
        // Positions in columns, not names, are kept so buildUpdateSql can match keys to
        // columnNames by index; which columns count as keys is decided by ColumnUtils.isKeyColumn
        // with the bulk options.
        List keyIndexes = new ArrayList();

        for (int i = 0, count = columns.length; i < count; i++)
        {
            ColumnMetadata column = columns[i];
            columnNames.add(column.getColumnName());

            // Identify key column.
            if (ColumnUtils.isKeyColumn(column, options))
            {
                keyIndexes.add(Integer.valueOf(i));
            }
        }

        // Unboxed into an int[] in ascending column order, e.g. {0} when only the first column is
        // a key.
        int[] keys = new int[keyIndexes.size()];

        for (int i = 0; i < keys.length; i++)
        {
            keys[i] = ((Integer) keyIndexes.get(i)).intValue();
        }

        // 6. Retrieve names.
        String sourceName = quoteTableName(source);

        // 7. Create update SQL statement.
        String updateSql = buildUpdateSql(targetName,
                sourceName, columnNames, keys);

        // 8. Execute update SQL statement.
        execute(new ProtocolRequest(new QueryExpression(updateSql, null,
                StatementType.UNKNOWN), 1), null, 0);
    }

    /**
     * Executes the column alter request. Column type and size alteration and the rows backup
     * manager are disabled, so the respective bulk options are cleared.
     *
     * @param spec    column alter specifications.
     * @param target  target table name.
     * @param options operation options.
     * @return result of the alteration.
     * @throws Exception if function fails.
     */
    @Override
    public AlterTableResult alterTable(ColumnAlterSpec spec, TableName target,
                                         BulkOptions options) throws Exception
    {
        // Flags are cleared on the object returned by options.copy(), and that object is what
        // reaches the base alterTable; each cleared option is logged at level 2.
        BulkOptions effective = options.copy();

        if (effective.hasOption(32))
        {
            // Option 32 and the mask 0x20 are the same bit, the one logged as column type
            // alteration.
            effective.flags &= ~0x20;

            log(2, LogCategory.ALTER.forSource(getLogName()),
                    "The column type alteration is disabled.", new Object[0]);
        }

        if (effective.hasOption(16))
        {
            // Option 16 and the mask 0x10 are the same bit, the one logged as column size
            // alteration.
            effective.flags &= ~0x10;

            log(2, LogCategory.ALTER.forSource(getLogName()),
                    "The column size alteration is disabled.", new Object[0]);
        }

        if (effective.backupMode != 0)
        {
            // Any nonzero backupMode is forced to 0 before the base call.
            effective.backupMode = 0;

            log(2, LogCategory.ALTER.forSource(getLogName()),
                    "The 'ROWS BACKUP MANAGER' is disabled, because it requires " +
                            "create table, drop table and rename table capabilities.", new Object[0]);
        }

        return (super.alterTable(spec, target, effective));
    }

    /**
     * Walks columnNames once, adding an equality to the ON condition for each key position and a
     * SET assignment for every column, key columns included. Example: columns [id, name] with keys
     * {0} give "UPDATE T AS A RIGHT JOIN S AS B ON (A.id=B.id) SET A.id=B.id,A.name=B.name", with
     * each name passed through quoteIdentifier.
     */
    private String buildUpdateSql(String targetName, String sourceName, List columnNames, int[] keys)
    {
        StringBuilder joinCondition = new StringBuilder();
        StringBuilder assignments = new StringBuilder();
        StringBuilder columnList = new StringBuilder();
        StringBuilder sourceColumns = new StringBuilder();

        for (int i = 0; i < columnNames.size(); i++)
        {
            String columnName = (String) columnNames.get(i);

            if (columnList.length() > 0)
            {
                columnList.append(",");
            }

            columnList.append(quoteIdentifier(columnName));

            // Scans keys for position i, so a column becomes part of the join condition when any
            // key entry equals its index.
            for (int k = 0; k < keys.length; k++)
            {
                if (keys[k] == i)
                {
                    if (joinCondition.length() > 0)
                    {
                        joinCondition.append(" AND ");
                    }

                    joinCondition.append("A.").append(quoteIdentifier(columnName)).append("=")
                            .append("B.").append(quoteIdentifier(columnName));
                }
            }

            if (assignments.length() > 0)
            {
                assignments.append(",");
            }

            assignments.append("A.").append(quoteIdentifier(columnName)).append("=")
                    .append("B.").append(quoteIdentifier(columnName));

            if (sourceColumns.length() > 0)
            {
                sourceColumns.append(",");
            }

            sourceColumns.append("B.").append(quoteIdentifier(columnName));
        }

        // The RIGHT JOIN keeps every source row B, matched or not, in the joined set the UPDATE
        // works on; the SET clause is left out only when there are no columns at all.
        return "UPDATE "
                + targetName + " AS A RIGHT JOIN " + sourceName + " AS B ON ("
                + joinCondition.toString() + ")"
                + (assignments.length() > 0 ? " SET " + assignments.toString() : "");
    }

    public static boolean isOdbcOrSqliteDriver(String driver)
    {
        // False for a null or empty name; otherwise true when it contains "sqlite" or the
        // JDBC-ODBC bridge class name, ignoring case. Example: "org.sqlite.JDBC" gives true.
        return !StringUtils.isNullOrEmpty(driver)
                && (StringUtils.containsIgnoreCase(driver, "sqlite")
                || StringUtils.containsIgnoreCase(driver, "sun.jdbc.odbc.JdbcOdbcDriver")
        );
    }
}
