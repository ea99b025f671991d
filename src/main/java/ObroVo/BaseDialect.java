/*
 * Provides a SQL dialect that takes its behaviour from the driver's own system tables rather than
 * from fixed settings. During initialization it reads name/value rows from SYS_SQLINFO into the
 * capability object and reads sys_tabletypes into the lists of table and view type names. Later
 * metadata calls either query sys_ tables directly or hand off to inherited loaders, and the
 * bulk-replication operations adjust their options from those capabilities before building SQL
 * text that runs through the inherited execute path. initialize must run before getTables, because
 * getTables filters on the type lists that initialize fills and close clears.
 */
package ObroVo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Dialect that reads metadata and capabilities from the CData driver's system tables.
 */
public class BaseDialect extends BaseJdbcDriver implements DialectBase {

    // the set of table types that are tables
    private String[] tableTypes;
    // the set of table types that are views
    private String[] viewTypes;

    /**
     * Only stores the configuration through the base constructor; no system-table query runs until
     * initialize.
     */
    public BaseDialect(MetadataSource connProperties) {
        super(connProperties);
    }

    /**
     * Runs the base initialization first, then replaces the capability object with this class's
     * base set overlaid with SYS_SQLINFO values, then loads the table type lists; both queries run
     * only after the base has finished its setup.
     */
    @Override
    protected void initialize(boolean enable2PC) throws Exception {
        super.initialize(enable2PC);
        // getCapabilities here resolves to this class's override, so the cdataDriver flag is
        // already set on the object before applyCapabilities writes the SYS_SQLINFO values into
        // it.
        this.capabilities = applyCapabilities(getCapabilities());
        loadTableTypes();
    }

    /**
     * Clears the type lists after the base close so that a later initialize reloads them; while
     * they are null, getTables with no types passes null to readTables, which then applies no type
     * filter.
     */
    @Override
    public void close() throws Exception {
        super.close();
        // reset any table type info
        this.viewTypes = null;
        this.tableTypes = null;
    }

    /**
     * Takes the base capability object and marks it as coming from this driver; every other
     * capability field is left as the base set it.
     */
    @Override
    public DriverCapabilities getCapabilities() {
        DriverCapabilities result = super.getCapabilities();
        result.cdataDriver = true;
        return result;
    }

    /**
     * The alias renames CatalogName to TABLE_CAT, which is the column that getCatalogName reads
     * from each row.
     */
    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        ensureConnected();
        return readCatalogs(this.executeQuery("SELECT CatalogName as TABLE_CAT FROM sys_catalogs", null));
    }

    /**
     * Logs the call at level 5, then hands off to the inherited schema loader for the given
     * catalog.
     */
    @Override
    public StringRecord[] getSchemas(String catalog) throws Exception {
        ensureConnected();
        log(StringUtils.format("Invoking getSchemas({0})", new String[]{catalog}), 5);
        return loadSchemas(catalog);
    }

    /**
     * Logs at level 2, unlike the other metadata calls, and passes only catalog, schema and table
     * on to loadColumns.
     */
    @Override
    public ColumnMetadata[] getColumns(String catalog, String schema, String table, String column) throws Exception {
       ensureConnected();
       log(StringUtils.format("Invoking getColumns({0}, {1}, {2})", new String[]{catalog, schema, table}), 2);
       return loadColumns(catalog, schema, table);
    }

    /**
     * Builds a parameterised filter on sys_tables and then filters the rows by type on the client
     * side. For example, pattern "C", schema null and table "T" give " WHERE  CatalogName = ? AND
     * TableName = ?" with parameters catalog=C and table=T, in placeholder order.
     */
    @Override
    public TableInfo[] getTables(String pattern, String schema, String table, String[] tableTypes) throws Exception {
        // The check is a string comparison against "5", so verbose logging happens only when
        // Verbosity is exactly that text, compared case-insensitively.
        if (StringUtils.equalsIgnoreCase(StringUtils.valueOf(5),
            this.config.getSetting("Verbosity"))) {
           StringBuilder verbosityLog = new StringBuilder();
           // build the flat string for the table types
           if (tableTypes != null && tableTypes.length > 0) {
              // For structure like: "{table1, table2...}"
              verbosityLog.append("{");
              // Renders the types as "{a, b, c}"; a null or empty array leaves the logged text
              // empty.
              verbosityLog.append(tableTypes[0]);
              for (int idx = 1; idx < tableTypes.length; idx++) {
                 // for any type string exists, append to the end of string
                 verbosityLog.append(", ").append(tableTypes[idx]);
              }
              verbosityLog.append("}");
           }

           // print the verbosity log.
           log(StringUtils.format("Invoking getTables({0}, {1}, {2})", new String[]{pattern, 
                          schema, verbosityLog.toString()}), 5);
        }

        StringBuilder whereClause = new StringBuilder();
        // Parameters are added in the same order as their placeholders are appended, so the order
        // of the three blocks below must stay the same.
        EmptyList params = new EmptyList();

        // No length check is needed here because this is always the first clause, so " WHERE " is
        // always prefixed.
        if (pattern != null) {
            if (whereClause.length() == 0)
                whereClause.append(" WHERE ");

            whereClause.append(" CatalogName = ?");
            ValueFormatter2 advanceFormat = new ValueFormatter2("catalog", pattern);
            params.add(advanceFormat);
        }

        if (schema != null) {
            if (whereClause.length() == 0)
                whereClause.append(" WHERE ");
            else
                whereClause.append(" AND ");

            whereClause.append(" SchemaName = ?");
            ValueFormatter2 advanceFormat = new ValueFormatter2("schema", schema);
            params.add(advanceFormat);
        }

        if (table != null) {
            if (whereClause.length() == 0)
                whereClause.append(" WHERE ");
            else
                whereClause.append(" AND ");

            whereClause.append(" TableName = ?");
            ValueFormatter2 advanceFormat = new ValueFormatter2("table", table);
            params.add(advanceFormat);
        }

        TableInfo[] result = null;

        // With no types given and the type lists loaded, the same SQL and parameters run twice:
        // once kept by the loaded table types and once by the view types, with the tables placed
        // first in the result. Without loaded type lists a single unfiltered query runs. An
        // empty array given by the caller matches no row in readTables and so yields an empty
        // result.
        if (tableTypes == null && this.tableTypes != null) {
            // no types given: fetch both the tables and the views
            result = concatTables(
                this.getTablesWithTypes("SELECT * FROM sys_tables " + whereClause, this.tableTypes, params),
                        this.getTablesWithTypes("SELECT * FROM sys_tables " + whereClause, this.viewTypes, params)
            );
        } else {
            result = this.getTablesWithTypes("SELECT * FROM sys_tables " + whereClause, tableTypes, params);
        }

        return result;
    }

    /**
     * Logs at level 5, then hands off to the inherited primary key loader.
     */
    @Override
    public ColumnInfo3[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        ensureConnected();
        log(StringUtils.format("Invoking getPrimaryKeys({0}, {1}, {2})", new String[]{catalog, schema, table}), 5);
        return loadPrimaryKeys(catalog, schema, table);
    }

    @Override
    public IndexColumn[] getForeignKeys(String catalog, String schema, String table, int direction) throws Exception {
        ensureConnected();
        // The direction is turned into a string by concatenation so that it can sit in the
        // String[] used for the log arguments.
        log(StringUtils.format("Invoking getForeignKeys({0}, {1}, {2}, {3})", new String[]{catalog, schema, table, direction+""}), 5);
        return loadForeignKeys(catalog, schema, table, direction);
    }

    /**
     * Uses the providername property when a configuration exists and the value is non-empty;
     * otherwise it falls back to the fixed name, which also appears in the wrapped exceptions
     * below.
     */
    @Override
    public String getProductName() {
        String providerName = null;
        if (this.config != null) {
            providerName = this.config.getSetting("providername");
        }

        if (StringUtils.isNullOrEmpty(providerName)) {
            providerName = "CDataDriver";
        }
        return providerName;
    }

    /**
     * No connection string is built from the map here; createConnection works from the string it
     * is given.
     */
    @Override
    protected String buildConnectionUrl(HashMap<String, String> commandBuilder) throws Exception {
        return null;
    }

    /**
     * Builds the connection from the string alone; userName and connProps are not used.
     */
    @Override
    protected ConnectionBase2 createDriver(String connStr, String userName, HashMap<String, String> connProps) throws Exception {
        return ConnectionBase2.create(connStr);
    }

    @Override
    protected RowConverter createRowConverter() {
        return new RowConverter(this, true, true);
    }

    /**
     * Reads the column that getCatalogs aliases as TABLE_CAT.
     */
    @Override
    protected String getCatalogName(ResultSetReader rs) throws Exception {
        return rs.getString("TABLE_CAT");
    }

    /**
     * Produces one descriptor per result column. JDBC metadata is 1-based, while the descriptor
     * index is 0-based (columnIdx-1 equals i). The parent table comes from the query expression
     * when it can be matched by position, and otherwise from the driver metadata.
     */
    @Override
    protected List<ColumnInfo5> describeColumns(ResultSet rs, JoinQueryExpression expr) throws Exception {
        ResultSetMetaData meta = rs.getMetaData();
        int numColumns = rs.getMetaData().getColumnCount();
        List<ColumnInfo5> result = new ArrayList();
        for (int i = 0; i < numColumns; i++) {
            int columnIdx = i + 1;
            String catalog = null;
            // Any Throwable from the catalog lookup is swallowed and leaves the catalog null, so
            // one failing metadata call does not abort the whole description.
            try {
                catalog = meta.getCatalogName(columnIdx);
            } catch (Throwable ignored) {
            }

            String schema = meta.getSchemaName(columnIdx);

            String parentTableName = null;
            String parentTableAlias = null;
            if (expr != null && !(expr.getColumns() == null)) {
                // Mapping by position is used only when the expression lists exactly as many
                // columns as the result has; for example, 3 expression columns and 3 result
                // columns map column i to expression column i.
                if (expr.getColumns().size() == numColumns) {
                    TableName table = getTableForColumn(expr, i);
                    if (table != null) {
                        parentTableName = table.getName();
                        parentTableAlias = table.getAlias();
                    }
                }
            }

            if (parentTableName == null) {
                // A null table name becomes an empty string, and the alias is set to the same
                // value.
                parentTableName = (meta.getTableName(columnIdx) == null) ? "" : meta.getTableName(columnIdx);
                parentTableAlias = parentTableName;
            }

            // the column label reflects any alias given in the query
            String name = meta.getColumnLabel(columnIdx);
            // The name and the alias are both the column label, so an alias given in the query
            // becomes the descriptor name.
            String alias = name;

            // These flags are fixed rather than read from metadata; auto-increment is passed
            // separately from meta.isAutoIncrement further down.
            boolean isAutoincrement = false;
            boolean isArrayType = false;
            boolean isEnumType = false;
            boolean isNullable = (meta.isNullable(columnIdx)!=ResultSetMetaData.columnNoNulls);
            boolean isReadOnly = meta.isReadOnly(columnIdx);
            boolean isReadWrite = false;
            String baseColumnName = null;
            String baseSchemaName = null;

            // The driver's type code is normalised first, and the system type name is derived from
            // the normalised code.
            int jdbcType = mapColumnType(meta.getColumnType(columnIdx));
            String sysType = ColumnTypeMapper.getTypeName(jdbcType);
            // map uniqueidentifier and UUID columns to the UUID type
            if (StringUtils.equalsIgnoreCase("uniqueidentifier", meta.getColumnTypeName(columnIdx)) || StringUtils.equalsIgnoreCase("UUID", meta.getColumnTypeName(columnIdx))) {
                // Uses the same type code that loadTypeInfo gives its UUID entry, so described
                // columns and type info agree.
                sysType = "UUID";
                jdbcType = ColumnTypeMapper.UUID;
            }
            // Tags form a key/value pair: the key "SystemDataType" followed by the resolved type
            // name.
            List<String> tags = new ArrayList<>();
            tags.add("SystemDataType");
            tags.add(sysType);

            ColumnInfo5 desc = new ColumnInfo5(columnIdx-1, catalog, schema, parentTableName, parentTableAlias, name, alias, jdbcType,
                0, meta.getColumnDisplaySize(columnIdx), meta.getPrecision(columnIdx), meta.getScale(columnIdx),
                isAutoincrement, isArrayType, isEnumType, isNullable, isReadOnly, isReadWrite, meta.isAutoIncrement(columnIdx),
                baseColumnName, baseSchemaName, tags);

            result.add(desc);
        }
        return result;
    }

    @Override
    public AlterTableResult alterTable(ColumnAlterSpec ds, TableName destTable, BulkOptions bulkInsertOptions) throws Exception {
        // Works on a copy so that the downgrades below never change the caller's options object.
        BulkOptions options = bulkInsertOptions.copy();

        // Under flag 1, two things are turned off with a level-2 log: the backup mode when option
        // 1 is set and capability 6 is missing, and option 32.
        if (options.hasFlag(1)) {
            if (options.hasOption(1) && options.backupMode != 0 && !hasCapability(6)) {
                options.backupMode = 0;
                log(2,
                    LogCategory.ALTER.forSource(getLogName()),
                    "The 'RENAME BACKUP MANAGER' is disabled, because it requires drop table and rename table capabilities.",
                    new Object[]{});
            }
            if (options.hasOption(32)) {
                // 32 is 0x20, so this clears exactly the bit that hasOption(32) tested; for
                // example, flags 0x21 become 0x01.
                options.flags &= (~0x20);
                log(2,
                    LogCategory.ALTER.forSource(getLogName()),
                    "The column data type alteration is disabled." ,
                    new Object[]{});
            }
        }

        // Only sync levels above 1 check the row backup capability and the transaction mode.
        if (options.syncLevel > 1) {
            if (options.hasFlag(2) && options.hasMode(1) && options.backupMode != 0 && !hasCapability(7)) {
                options.backupMode = 0;
                log(2,
                    LogCategory.ALTER.forSource(getLogName()),
                    "The 'ROWS BACKUP MANAGER' is disabled, because it requires create table, drop table and rename table capabilities.",
                    new Object[]{});
            }

            // Keeps the caller's transaction setting when the driver reports transaction support, and
            // otherwise turns it off.
            if (getCapabilities().supportsTransactions) {
                options.useTransaction = bulkInsertOptions.useTransaction;
            } else {
                options.useTransaction = false;
            }
        }
        return super.alterTable(ds, destTable, options);
    }

    /**
     * Closes the active history rows in the destination that have a matching key in the source,
     * then, unless flag 4 is set, copies every source row into the destination. The update runs
     * first so that it only touches rows that existed before the insert.
     */
    @Override
    public void syncHistoryTable(TableName sourceTable, TableName destTable, BulkOptions options)
            throws Exception {

        String[] primaryKeys = options.keyColumns;

        String destTableFullName = quoteTableName(resolveTable(destTable, tableNameMode));
        String srcTableFullName = quoteTableName(resolveTable(sourceTable, tableNameMode));

        String updateSql = buildSyncUpdate(destTableFullName, srcTableFullName, primaryKeys);
        QueryExpression command = new QueryExpression(updateSql, null, StatementType.UNKNOWN);
        execute(new ProtocolRequest(command, 1), null, 0);

        if (!options.hasFlag(4)) {
            String insertSql = buildInsertSelect(destTableFullName, srcTableFullName);
            command = new QueryExpression(insertSql, null, StatementType.UNKNOWN);
            execute(new ProtocolRequest(command, 1), null, 0);
        }
    }

    /**
     * pks must be non-null and non-empty for valid SQL. With pks [Id], destination D and source S
     * the text is "UPDATE D SET _cdatasync_active = false, _cdatasync_end = ( SELECT
     * _cdatasync_start FROM S WHERE S.Id = D.Id) WHERE D._cdatasync_active = true AND D.Id = (
     * SELECT Id FROM S WHERE S.Id = D.Id)"; extra keys are joined with AND.
     */
    private String buildSyncUpdate(String destTable, String srcTable, String[] pks) throws Exception {
        StringBuilder query = new StringBuilder();
        query.append("UPDATE ").append(destTable).append(" SET _cdatasync_active = false, _cdatasync_end = ")
            .append("( SELECT _cdatasync_start FROM ").append(srcTable).append(" WHERE ");
        for(int i = 0; i < pks.length; i++){
            if(i != 0){
                query.append(" AND ");
            }
            query.append(srcTable).append(".").append(pks[i]).append(" = ").append(destTable).append(".").append(pks[i]);
        }
        query.append(") WHERE ").append(destTable).append("._cdatasync_active = true AND ");
        for(int i = 0; i < pks.length; i++){
            if(i != 0){
                query.append(" AND ");
            }
            query.append(destTable).append(".").append(pks[i]).append(" = ( SELECT ").append(pks[i])
                .append(" FROM ").append(srcTable).append(" WHERE ").append(srcTable).append(".")
                .append(pks[i]).append(" = ").append(destTable).append(".").append(pks[i]).append(")");
        }
        return query.toString();
    }

    /**
     * There is no column list, so the two tables must have the same columns in the same order.
     */
    private String buildInsertSelect(String destTable, String srcTable) throws Exception {
        return "INSERT INTO " + destTable + " SELECT * FROM " + srcTable;
    }

    /**
     * The temp table takes the destination's catalog, schema and name, each normalised. Any
     * existing copy is optionally dropped, and then a table is created with the source's columns.
     * Validation and creation errors are all rethrown as one provider exception that names the
     * temp table.
     */
    @Override
    public TableName createTempTable(TableName sourceTable, TableName destTable, boolean removeTempTableIfExists, BulkOptions options) throws Exception {
        TableName tempTable = new TableName(normalizeName(destTable.getCatalog()),
            normalizeName(destTable.getSchema()), normalizeName(destTable.getName()));

        if (removeTempTableIfExists) {
            // drop any existing temp table; a failure is only logged
            String tempTableName = tempTable.getFullName();
            String sql ;
            sql = "DROP TABLE IF EXISTS {0}";
            sql = StringUtils.format(sql, quoteTableName(tempTable));

            QueryExpression command = new QueryExpression(sql, null, StatementType.UNKNOWN);

            try {
                // A failed drop is only logged at level 2; creation still goes ahead, and an
                // existing table then surfaces as a creation error.
                execute(new ProtocolRequest(command, 1), null, 0);
            } catch (Exception e) {
                // drop the temp table failed.
                log(2,
                    "Unable to drop the temp table[{0}], error: {1}",
                    new Object[] { tempTableName, StringUtils.getErrorMessage(e)});
            }
        }

        try {
            //create new table.
            if (sourceTable == null || StringUtils.isNullOrEmpty(sourceTable.getName())
                || tempTable == null || StringUtils.isNullOrEmpty(tempTable.getName())) {

                throw new Exception("Lack of the original table name or temp table name.");
            }
            // The column definitions come from the source table, not the destination, through
            // getColumns, which also opens the connection.
            ColumnMetadata[] columns = getColumns(sourceTable.getCatalog(),
                sourceTable.getSchema(), sourceTable.getName(), null);
            // A source with no columns cannot produce a table, so this case is treated as an
            // error.
            if (columns == null || columns.length < 1)
                throw new Exception("Lack of the column information.");

            ColumnUtils.createTable(this, tempTable, columns, null, null, options);

            return tempTable;

        } catch (Exception e) {

            throw DataAccessMessages.createException(this.getProductName(),
                "Failed to create the temp table '{0}'. Error message: [{1}].",
                new Object[]{tempTable == null ? "" : tempTable.getFullName(),
                    StringUtils.getErrorMessage(e)});

        }
    }

    @Override
    public void mergeTempTable(TableName sourceTable, TableName destTable, BulkOptions options) throws Exception{

        // Both names are required; the message says UNKNOWN because neither name can be trusted
        // for display at this point.
        if (sourceTable == null || StringUtils.isNullOrEmpty(sourceTable.getName())
            || destTable == null || StringUtils.isNullOrEmpty(destTable.getName())) {
            throw DataAccessMessages.createException(this.getProductName(),
                "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
                new Object[] { "UNKNOWN", "UNKNOWN",
                    "Both the source table name and the temp table name are required."});
        }

        //merge temp table to the real table
        ColumnMetadata[] columns = null;
        Exception unexpectedError = null;
        // From here on, tempTable holds the caller's source (the temp table), and sourceTable is
        // reused to hold the normalised destination name.
        TableName tempTable = sourceTable;
        sourceTable = new TableName(normalizeName(destTable.getCatalog()),
            normalizeName(destTable.getSchema()), normalizeName(destTable.getName()));

        // Reads the column layout of the temp table, which the merge uses to copy the rows.
        try {
            //get meta info of the temp table.
            columns = getColumns(tempTable.getCatalog(),
                tempTable.getSchema(), tempTable.getName(), null);

        } catch (Exception e) {
            unexpectedError = e;
        } finally {
            // The throw is inside finally, so it fires both when getColumns threw (using the
            // captured error message) and when it returned null or no columns; with columns
            // present, execution continues to the merge.
            if (columns == null || columns.length == 0){
                throw DataAccessMessages.createException(this.getProductName(),
                    "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
                    new Object[] {tempTable.getFullName(),
                        quoteTableName(sourceTable),
                        unexpectedError != null ? StringUtils.getErrorMessage(unexpectedError)
                            : "Failed to retrieve the source table schema"});

            }
        }

        // Any merge failure is rewrapped with both table names and the original message.
        try {
            //merge temp table to the real table
            ColumnUtils.mergeTable(this, tempTable, columns, sourceTable, options);

        } catch (Exception e) {
            throw DataAccessMessages.createException(this.getProductName(),
                "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
                new Object[]{tempTable.getFullName(),
                    quoteTableName(sourceTable),
                    StringUtils.getErrorMessage(e)});

        }
    }

    /**
     * Returns a fixed list of types in a fixed order, and then adds UUID only when the
     * connection's own type metadata lists it. If that metadata cannot be read, the fixed list is
     * returned unchanged.
     */
    @Override
    protected Vector getTypeInfo() throws SQLException {
        Vector typeInfo = new Vector();
        TypeInfo push = new TypeInfo();

        // the type info for Varchar, example "VARCHAR(29)"
        push.typeName = "VARCHAR";
        push.dataType = Types.VARCHAR;
        push.precision = Integer.MAX_VALUE;
        push.createFormat = "VARCHAR({0})";
        push.createParams = "length";
        push.localTypeName = "VARCHAR";
        push.fixedSize = false;
        push.searchable = true;
        push.defaultPrecision = null;
        push.defaultScale = null;
        typeInfo.add(push);

        // the type info for CHAR, example "CHAR(15)"
        push = new TypeInfo();
        push.typeName = "CHAR";
        push.dataType = Types.CHAR;
        push.precision = Integer.MAX_VALUE;
        push.createFormat = "CHAR({0})";
        push.createParams = "length";
        push.localTypeName = "CHAR";
        push.fixedSize = false;
        push.searchable = true;
        push.defaultPrecision = null;
        push.defaultScale = null;
        typeInfo.add(push);

        // the type info for bit, example "BIT"
        push = new TypeInfo();
        push.typeName = "BIT";
        push.dataType = Types.BOOLEAN;
        push.precision = 1;
        push.createFormat = "BIT";
        push.createParams = null;
        push.localTypeName = "BIT";
        push.fixedSize = true;
        push.searchable = true;
        push.defaultPrecision = null;
        push.defaultScale = null;
        typeInfo.add(push);

        // the type info for Binary, example "BINARY(10)"
        push = new TypeInfo();
        push.typeName = "BINARY";
        push.dataType = Types.BINARY;
        push.precision = Integer.MAX_VALUE;
        push.createFormat = "BINARY({0})";
        push.createParams = "length";
        push.localTypeName = "BINARY";
        push.fixedSize = false;
        push.searchable = true;
        push.defaultPrecision = null;
        push.defaultScale = null;
        typeInfo.add(push);

        // the type info for Varbinary, example "VARBINARY(10)"
        push = new TypeInfo();
        push.typeName = "VARBINARY";
        push.dataType = Types.VARBINARY;
        push.precision = Integer.MAX_VALUE;
        push.createFormat = "VARBINARY({0})";
        push.createParams = "length";
        push.localTypeName = "VARBINARY";
        push.fixedSize = false;
        push.searchable = true;
        push.defaultPrecision = null;
        push.defaultScale = null;
        typeInfo.add(push);

        // the type info for bigint, example "BIGINT"
        push = new TypeInfo();
        push.typeName = "BIGINT";
        push.dataType = Types.BIGINT;
        push.precision = 19;
        push.createFormat = "BIGINT";
        push.createParams = null;
        push.localTypeName = "BIGINT";
        push.fixedSize = true;
        push.searchable = true;
        push.defaultPrecision = null;
        push.defaultScale = null;
        typeInfo.add(push);

        // the type info for int, example "INTEGER"
        push = new TypeInfo();
        push.typeName = "INTEGER";
        push.dataType = Types.INTEGER;
        push.precision = 10;
        push.createFormat = "INTEGER";
        push.createParams = null;
        push.localTypeName = "INTEGER";
        push.fixedSize = true;
        push.searchable = true;
        push.defaultPrecision = null;
        push.defaultScale = null;
        typeInfo.add(push);

        // the type info for smallint, example "SMALLINT"
        push = new TypeInfo();
        push.typeName = "SMALLINT";
        push.dataType = Types.SMALLINT;
        push.precision = 5;
        push.createFormat = "SMALLINT";
        push.createParams = null;
        push.localTypeName = "SMALLINT";
        push.fixedSize = true;
        push.searchable = true;
        push.defaultPrecision = null;
        push.defaultScale = null;
        typeInfo.add(push);

        // the type info for float, example "FLOAT"
        push = new TypeInfo();
        push.typeName = "FLOAT";
        push.dataType = Types.FLOAT;
        push.precision = 24;
        push.createFormat = "FLOAT";
        push.createParams = null;
        push.localTypeName = "FLOAT";
        push.fixedSize = true;
        push.searchable = true;
        push.defaultPrecision = null;
        push.defaultScale = null;
        typeInfo.add(push);

        // the type info for double, example "DOUBLE"
        push = new TypeInfo();
        push.typeName = "DOUBLE";
        push.dataType = Types.DOUBLE;
        push.precision = 53;
        push.createFormat = "DOUBLE";
        push.createParams = null;
        push.localTypeName = "DOUBLE";
        push.fixedSize = true;
        push.searchable = true;
        push.defaultPrecision = null;
        push.defaultScale = null;
        typeInfo.add(push);

        // the type info for decimal, example "DECIMAL(38,0)"
        push = new TypeInfo();
        push.typeName = "DECIMAL";
        push.dataType = Types.DECIMAL;
        push.precision = 38;
        // Placeholders {0} and {1} take precision and scale; when none are given, the defaults
        // give DECIMAL(38,0).
        push.createFormat = "DECIMAL({0},{1})";
        push.createParams = "precision, scale";
        push.localTypeName = "DECIMAL";
        push.fixedSize = true;
        push.searchable = false;
        // default precision
        push.defaultPrecision = "38";
        // default scale
        push.defaultScale = "0";
        typeInfo.add(push);

        // the type info for date, example "DATE"
        push = new TypeInfo();
        push.typeName = "DATE";
        push.dataType = Types.DATE;
        push.precision = 3;
        push.createFormat = "DATE";
        push.createParams = null;
        push.localTypeName = "DATE";
        push.fixedSize = true;
        push.searchable = true;
        push.defaultPrecision = null;
        push.defaultScale = null;
        typeInfo.add(push);

        // the type info for time, example "TIME"
        push = new TypeInfo();
        push.typeName = "TIME";
        push.dataType = Types.TIME;
        push.precision = 5;
        push.createFormat = "TIME";
        push.createParams = null;
        push.localTypeName = "TIME";
        push.fixedSize = true;
        push.searchable = true;
        push.defaultPrecision = null;
        push.defaultScale = null;
        typeInfo.add(push);

        // the type info for timestamp, example "TIMESTAMP"
        push = new TypeInfo();
        push.typeName = "TIMESTAMP";
        push.dataType = Types.TIMESTAMP;
        push.precision = 8;
        push.createFormat = "TIMESTAMP";
        push.createParams = null;
        push.localTypeName = "TIMESTAMP";
        push.fixedSize = true;
        push.searchable = true;
        push.defaultPrecision = null;
        push.defaultScale = null;
        typeInfo.add(push);

        /* Supported UUID type */
        ResultSet rs = null;
        // Any failure to read the connection's type metadata ends the method with the fixed types
        // only.
        try {
            rs = this.connection.getMetaData().getTypeInfo();
        } catch(Exception e) {
            // type info unavailable, keep the defaults
            return typeInfo;
        }
        List<String> typeInfoNames = new ArrayList<>();
        if (rs != null) {
            try {
                while(rs.next()) {
                    // Names are upper-cased so that a driver reporting "uuid" still matches the check
                    // below.
                    typeInfoNames.add(rs.getString("TYPE_NAME").toUpperCase());
                }
            } finally {
                rs.close();
            }
        }

        if (typeInfoNames.contains("UUID")) {
            push = new TypeInfo();
            push.typeName = "UUID";
            // The same type code is assigned to UUID columns in getColumnDescriptors.
            push.dataType = ColumnTypeMapper.UUID;
            push.precision = 16;
            push.createFormat = "UUID";
            push.createParams = null;
            push.localTypeName = "UUID";
            push.fixedSize = false;
            push.searchable = false;
            push.defaultPrecision = null;
            push.defaultScale = null;
            typeInfo.add(push);
        }
        /* end of supported UUID type */

        return typeInfo;
    }

    @Override
    public PreparedStatement prepareUpsert(TableName table, ColumnMetadata[] columnMetadata, Integer[] columnIndices) throws Exception  {
        // quotes identifiers and formats parameters
        FunctionRegistry sqlFunctions = this.registry;

        StringBuilder columns = new StringBuilder();
        StringBuilder params = new StringBuilder();
        for (int i = 0; i < columnMetadata.length; i++) {
            if (columnIndices[i] == -1)
                continue;

            ColumnMetadata cm = columnMetadata[columnIndices[i]];

            if (columns.length() > 0) {
                columns.append(",");
                params.append(",");
            }

            // get the quoted column name
            String columnName = sqlFunctions.quoteIdentifier(cm.getColumnName());
            columns.append(columnName);

            // now the parameter
            ParameterInfo pi = new ParameterInfo("@p" + (i + 1));
            String parameter = pi.toSql(sqlFunctions);
            params.append(parameter);
        }

        String tableName = quoteTableName(table);
        String sql = "UPSERT INTO " + tableName + " (" + columns.toString() + ") VALUES (" + params.toString() + ")";

        return this.connection.prepareStatement(sql);
    }

    @Override
    public void setParameters(PreparedStatement ps, Object[] values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
    }

    /**
     * Builds the schema syncer with a verbosity taken from the configuration, defaulting to 1, and
     * with a schema mode chosen from the capabilities.
     */
    @Override
    protected DialectBase createSchemaSyncer() {
        // read the verbosity from the configuration
        String verbosityValue = this.config.getSetting("Verbosity");

        // by default set the verbosity to 1
        int verbosity = 1;
        if (!StringUtils.isNullOrEmpty(verbosityValue)) {
            try {
                // A non-numeric value keeps 1, both through the default argument and through the
                // caught exception.
                verbosity = StringUtils.parseInt(verbosityValue, verbosity);
            } catch (ConnectorException2 rce) {
                // keep the default
            }
        }

        return new TableSchemaSyncer(this, this.config.getConnection(), verbosity,
            getSchemaMode());
    }

    @Override
    protected Hashtable getConnectionProperties(String value) throws Exception {
        return parseConnectionString(value);
    }

    /**
     * Loads the table type names that count as tables or views.
     */
    private void loadTableTypes() {
        // the set of table types that are considered views and/or tables
        ResultSetReader dt = null;
        // Rows whose TYPE is neither TABLE nor VIEW are ignored. Any error is logged at level 2
        // and not rethrown, so initialize goes on without type lists.
        try {
            dt = this.executeQuery("SELECT * FROM sys_tabletypes", new EmptyList());
            Vector tableTypes = new Vector();
            Vector viewTypes = new Vector();
            while (dt.next()) {
                String name = dt.getString("NAME");
                String type = dt.getString("TYPE");
                if (StringUtils.equalsIgnoreCase("TABLE", type)) {
                    tableTypes.add(name);
                } else if (StringUtils.equalsIgnoreCase("VIEW", type)) {
                    viewTypes.add(name);
                }
            }
            // The fields are replaced only when at least one row was classified; otherwise they
            // keep their previous values. If only tables are found, viewTypes becomes an empty
            // array, which makes the view query in getTables return nothing.
            if (tableTypes.size() > 0 || viewTypes.size() > 0) {
                this.tableTypes = (String[]) tableTypes.toArray(new String[0]);
                this.viewTypes = (String[]) viewTypes.toArray(new String[0]);
            }

        } catch (Exception e) {
            log(2, "Unable to get the tabletypes from the cdata driver. Error: {0}", new Object[]{e.getMessage()});
        } finally {
            try {
                if (dt != null) {
                    // A close failure is ignored, so it cannot hide the result or the logged
                    // error.
                    dt.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Return the schema mode passed to the schema syncer, chosen from the server capabilities.
     */
    private int getSchemaMode() {
        // Capability 16 takes priority over 8; with neither present the mode is 3.
        int mode = 3;
        if (hasCapability(16)) {
            mode = 1;
        } else if (hasCapability(8)) {
            mode = 2;
        }
        return mode;
    }

    /**
     * load the capabilities
     */
    private DriverCapabilities applyCapabilities(DriverCapabilities driverCaps) {
        // Each SYS_SQLINFO row's NAME is matched case-insensitively and its VALUE is stored in the
        // capability field it names. Rows with a null value are skipped. A failed query is only
        // logged, so the base values stay in place.
        ResultSetReader dt = null;

        // Starts empty so that splitList always receives a string, even when no key_properties row
        // exists.
        String keyProperties = "";

        try {
            dt = this.executeQuery("SELECT * FROM SYS_SQLINFO", new EmptyList());
            while (dt.next()) {

                String name = dt.getString("NAME");
                String value = dt.getString("VALUE");

                if (value != null) {

                    if (StringUtils.equalsIgnoreCase("support_transaction", name)) {
                        // Some flags are true only for "YES" and others only for "true", both
                        // compared case-insensitively; any other value gives false.
                        driverCaps.supportsTransactions = StringUtils.equalsIgnoreCase(value, "YES");
                    } else if (StringUtils.equalsIgnoreCase("sql_cap", name)) {
                        // parse the sql_cap property into the driver capabilities
                        driverCaps.supportedCommands = StringUtils.split(value, true, ',');
                    }

                    else if (StringUtils.equalsIgnoreCase("merge_always", name)) {
                        driverCaps.mergeAlways = StringUtils.equalsIgnoreCase(value, "true");
                    }

                    else if (StringUtils.equalsIgnoreCase("supports_multiple_catalogs", name)) {
                        driverCaps.supportsMultipleCatalogs = StringUtils.equalsIgnoreCase(value, "YES");
                    } else if (StringUtils.equalsIgnoreCase("supports_multiple_schemas", name)) {
                        driverCaps.supportsMultipleSchemas = StringUtils.equalsIgnoreCase(value, "YES");
                    } else if (StringUtils.equalsIgnoreCase("replication_skip_tables", name)) {
                        // parse the replication_skip_tables property into the driver capabilities
                        // as an array
                        driverCaps.replicationSkipTables = StringUtils.split(value, true, ',');
                    }

                    else if (StringUtils.equalsIgnoreCase("replication_min_date_query", name)) {
                        driverCaps.replicationMinDateQuery = value;
                    } else if (StringUtils.equalsIgnoreCase("replication_min_function", name)) {
                        driverCaps.replicationMinFunction = value;
                    } else if (StringUtils.equalsIgnoreCase("replication_start_date", name)) {
                        driverCaps.replicationStartDate = value;
                    } else if (StringUtils.equalsIgnoreCase("replication_max_date_query", name)) {
                        driverCaps.replicationMaxDateQuery = value;
                    } else if (StringUtils.equalsIgnoreCase("replication_max_function", name)) {
                        driverCaps.replicationMaxFunction = value;
                    }

                    else if (StringUtils.equalsIgnoreCase("ignore_intervals_on_initial_replicate", name)) {
                        driverCaps.ignoreIntervalsOnInitialReplicate = StringUtils.split(value, true, ',');
                    } else if (StringUtils.equalsIgnoreCase("checkcache_use_parentid", name)) {
                        driverCaps.checkcacheUseParentId = StringUtils.equalsIgnoreCase(value, "true");
                    } else if (StringUtils.equalsIgnoreCase("replication_timecheck_columns", name)) {
                        driverCaps.replicationTimecheckColumns = StringUtils.split(value, true, ',');
                    } else if (StringUtils.equalsIgnoreCase("key_properties", name)) {
                        keyProperties = value;
                    }

                    else if (StringUtils.equalsIgnoreCase("realdb", name)) {
                        driverCaps.realDb = StringUtils.equalsIgnoreCase(value, "true");
                    }
                }
            }

        } catch (Exception e) {
            log(2, "Unable to get the capabilities from the cdata driver. Error: {0}",
                new Object[]{e.getMessage()});
        } finally {
            if (dt != null) {
                try {
                    dt.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        // Runs after the reader is closed and even if the query failed, so keyProperties is never
        // left unset.
        driverCaps.keyProperties = splitList(keyProperties);
        // Marked as loaded even when SYS_SQLINFO could not be read.
        driverCaps.capabilitiesLoaded = true;

        return driverCaps;
    }

    /**
     * parse the keys as an array
     */
    private String[] splitList(String list) {
        // normalize the list before splitting it on commas
        list = StringUtils.normalize(list);
        // convert to array
        String[] results = StringUtils.split(list, true, ",");
        // Returns an empty array instead of null, so callers can loop over the keys without
        // checking.
        if (results == null || results.length == 0) {
            // return a new blank array
            return new String[]{};
        } else {
            return results;
        }
    }

    /**
     * Closes the reader in finally, but unlike the loaders above it lets query errors reach the
     * caller; the table count is logged at level 5.
     */
    private TableInfo[] getTablesWithTypes(String sql, String[] tableTypes, EmptyList params) throws Exception {
        ResultSetReader dt = null;

        try {
            dt = this.executeQuery(sql, params);
            TableInfo[] result = readTables(dt, tableTypes);
            log("Success getTables. tableCount:" + result.length, 5);
            return result;
        } finally {
            if (dt!= null)
                dt.close();
        }
    }

    /**
     * Any columns beyond the five standard ones are treated as extension columns. For each row
     * kept, they are flattened into a name,value list; for example, an extra column Owner with
     * value x gives ["Owner","x"]. A null type array keeps every row, while an empty one keeps
     * none.
     */
    private TableInfo[] readTables(ResultSetReader dt, String[] tableTypes) throws Exception {
        List<TableInfo> result = new ArrayList<TableInfo>();
        if (dt != null) {
            List<String> columnNames = dt.getColumnNames();
            List<String> extColumnNames = new ArrayList<String>();

            if (columnNames != null) {
                for(int index = 0; index < columnNames.size(); index++){
                    String colName = columnNames.get(index);
                    if (!StringUtils.equalsIgnoreCase("CatalogName", colName) &&
                        !StringUtils.equalsIgnoreCase("SchemaName", colName) &&
                        !StringUtils.equalsIgnoreCase("TableName", colName) &&
                        !StringUtils.equalsIgnoreCase("TableType", colName) &&
                            !StringUtils.equalsIgnoreCase("Description", colName)) {
                        extColumnNames.add(colName);
                    }
                }
            }

            while(dt.next()) {
                // Missing standard values default to an empty string, so the type check and
                // TableInfo never receive null for these fields.
                String catalog = dt.getString("CatalogName", "");
                String schema = dt.getString("SchemaName", "");
                String name = dt.getString("TableName", "");
                String type = dt.getString("TableType", "");
                String desc = dt.getString("Description", "");

                if (tableTypes != null) {
                    boolean accept = false;
                    for (int idx = 0; idx < tableTypes.length; idx++) {
                        // The match is case-insensitive, and the first match is enough to keep the
                        // row.
                        if (StringUtils.equalsIgnoreCase(type, tableTypes[idx])) {
                            accept = true;
                            break;
                        }
                    }
                    if (!accept)
                        continue;
                }

                // Stays null when the result has no extra columns.
                List<String> extColumns = null;
                if (extColumnNames.size() > 0) {
                    extColumns = new ArrayList<String>();
                    for(int index = 0; index < extColumnNames.size(); index++){
                        extColumns.add(extColumnNames.get(index));
                        extColumns.add(dt.getString(extColumnNames.get(index)));
                    }
                }

                result.add(new TableInfo(catalog, schema, name, type, null, desc, false, extColumns));
            }
        }

        // Converts the list to an array sized to the rows that were kept; with no reader this is
        // an empty array.
        return result.toArray(new TableInfo[result.size()]);
    }
}
