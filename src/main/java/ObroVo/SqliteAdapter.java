/*
 * Adapts the generic JDBC driver base to a Redshift-style database reached through PostgreSQL-form
 * JDBC URLs: it reports its capabilities, case-folds every metadata pattern before delegating, and
 * generates the SQL for temp tables, MERGE and history-keeping updates. initialize must run first,
 * because it caches the catalog name from the live connection, builds registry and reads
 * bytesPerChar, and almost every other method reads that state. The metadata methods fold their
 * patterns with registry and then hand off to base loaders. On the write path,
 * createTempTable clones the target's columns into an empty temp table, and then mergeTable or
 * applyUpdates moves rows from it into the target. buildUpdateSql and buildDedupeUpdateSql produce
 * the two-statement scripts that close active history rows and insert new ones.
 */
package ObroVo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The Redshift database driver.
 */
public class SqliteAdapter extends BaseJdbcDriver {
    /** The db name. */
    private String catalog;
    /**
     * Divisor for character lengths that createColumnInfo reads from procedure metadata. It is set
     * in initialize from the bytespercharacter property, with 1 given as the default, so lengths
     * pass through unchanged by default; it must not be 0 because the division there is integer
     * division.
     */
    private int bytesPerChar = 1;

    /**
     * Instantiates a new SqliteAdapter.
     *
     * @param metadataSource the metadata source.
     */
    public SqliteAdapter(MetadataSource metadataSource) {
        // Only forwards the metadata source; catalog, registry and bytesPerChar stay unset
        // until initialize runs.
        super(metadataSource);
    }

    @Override
    public DriverCapabilities getCapabilities() {
        // The base result is stored in the inherited config field before it is adjusted, so that
        // field also carries these flags once this method returns.
        capabilities = super.getCapabilities();

        capabilities.supportsSchemas = true;
        // Connection setup treats both the database and the server property as mandatory.
        capabilities.requiredProperties = new String[] { "database", "server" };
        capabilities.supportsProcedures = true;
        capabilities.supportsTempTables = true;
        capabilities.supportsMerge = true;
        capabilities.supportsAlterTable = true;
        capabilities.supportsHistory = true;

        return capabilities;
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        // Only one catalog is ever reported: the catalog field captured from the connection in
        // initialize, paired with a null second value.
        ensureConnected();
        log("Invoking getCatalogs()", 5);
        log("Single Catalog:" + catalog, 5);
        return new CatalogInfo[] { new CatalogInfo(catalog, null) };
    }

    @Override
    public StringRecord[] getSchemas(String schemaPattern)
            throws Exception {
        ensureConnected();
        String adjustedSchemaPat;
        // Patterns are folded to the case the database stores identifiers in; any setting other
        // than lower case, including one where neither flag is set, folds to upper case.
        if(registry.isLowerCase())
            adjustedSchemaPat = StringUtils.toLowerCase(schemaPattern);
        else
            adjustedSchemaPat = StringUtils.toUpperCase(schemaPattern);
        log(StringUtils.format("Invoking getSchemas({0})", new String[]{adjustedSchemaPat}), 5);
        // Schemas are read from pg_namespace with the cached catalog name spliced in as a string
        // literal column, and toSchemas then filters them by the folded pattern; e.g. catalog dev
        // and pattern Public under lower-case storage yields rows (dev, nspname) matched against
        // public.
        return readSchemas(
                executeQuery("select '" + catalog + "' as TABLE_CATALOG, nspname as TABLE_SCHEM from pg_namespace", null),
                adjustedSchemaPat);
    }

    /**
     * Returns a list of tables.
     *
     * @param catalogPattern the catalog pattern
     * @param schemaPattern the schema pattern
     * @param fullRefresh the full refresh
     * @return the tables
     * @throws Exception the exception
     */
    @Override
    protected TableInfo[] getTables(String catalogPattern,
            String schemaPattern, boolean fullRefresh) throws Exception {
        String adjustedCatalogPat, adjustedSchemaPat;
        // Same folding as the other metadata methods, but this override calls no ensureConnected
        // and writes no log entry before delegating to the base.
        if(registry.isLowerCase()) {
            adjustedCatalogPat = StringUtils.toLowerCase(catalogPattern);
            adjustedSchemaPat = StringUtils.toLowerCase(schemaPattern);
        }
        else{
            adjustedCatalogPat = StringUtils.toUpperCase(catalogPattern);
            adjustedSchemaPat = StringUtils.toUpperCase(schemaPattern);
        }
        return super.getTables(adjustedCatalogPat, adjustedSchemaPat, fullRefresh);
    }

    @Override
    public ConnectionSettings4[] getProcedures(String catalogPat, String schemaPat,
            String procPat) throws Exception {
        // Connects before touching connection.getMetaData(), which the lookup below needs.
        ensureConnected();
        String adjustedCatalogPat, adjustedSchemaPat;
        if(registry.isLowerCase()) {
            adjustedCatalogPat = StringUtils.toLowerCase(catalogPat);
            adjustedSchemaPat = StringUtils.toLowerCase(schemaPat);
        }
        else{
            adjustedCatalogPat = StringUtils.toUpperCase(catalogPat);
            adjustedSchemaPat = StringUtils.toUpperCase(schemaPat);
        }
        // Only catalog and schema are folded here; procPat is passed on exactly as given.
        log(StringUtils.format("Invoking getProcedures({0}, {1})", new String[]{adjustedCatalogPat, adjustedSchemaPat}), 5);
        // The catalog is not passed to the driver.
        ResultSetReader resultSetReader = new ResultSetReader(connection.getMetaData().getProcedures(null, adjustedSchemaPat, null));
        // The driver call has no procedure-name filter, so every procedure in the schema reaches
        // readProcedures, along with the unfolded procPat.
        return readProcedures(resultSetReader, adjustedCatalogPat, adjustedSchemaPat, procPat);
    }

    /**
     * Unlike getProcedures2, this folds the procedure pattern too and passes it to the driver,
     * while the column pattern stays null, so every parameter of each matching procedure is
     * returned.
     */
    @Override
    public ProcedureColumnInfo[] getProcedureColumns(String catalogPat,
                                                      String schemaPat, String procPat) throws Exception {
        ensureConnected();
        String adjustedCatalogPat, adjustedSchemaPat, adjustedProcPat;
        if(registry.isLowerCase()) {
            adjustedCatalogPat = StringUtils.toLowerCase(catalogPat);
            adjustedSchemaPat = StringUtils.toLowerCase(schemaPat);
            adjustedProcPat = StringUtils.toLowerCase(procPat);
        }
        else{
            adjustedCatalogPat = StringUtils.toUpperCase(catalogPat);
            adjustedSchemaPat = StringUtils.toUpperCase(schemaPat);
            adjustedProcPat = StringUtils.toUpperCase(procPat);
        }
        log(StringUtils.format("Invoking getProcedureParameters({0}, {1}, {2})", new String[]{adjustedCatalogPat, adjustedSchemaPat, adjustedProcPat}), 5);
        // The catalog is not passed to the driver.
        ResultSetReader resultSetReader = new ResultSetReader(connection.getMetaData().getProcedureColumns(null, adjustedSchemaPat, adjustedProcPat, null));
        // readProcedureColumns receives the folded patterns, and each row it reads is turned into
        // a ProcedureColumnInfo by createColumnInfo.
        return readProcedureColumns(resultSetReader, adjustedCatalogPat, adjustedSchemaPat, adjustedProcPat);
    }

    @Override
    public ColumnMetadata[] getColumns(String catalogPat, String schemaPat, String tablePat, String colPat)
            throws Exception {
        // Connects first, then folds catalog, schema and table patterns, the same way the sibling
        // methods do.
        ensureConnected();
        String adjustedCatalogPat, adjustedSchemaPat, adjustedTablePat;
        if(registry.isLowerCase()) {
            adjustedCatalogPat = StringUtils.toLowerCase(catalogPat);
            adjustedSchemaPat = StringUtils.toLowerCase(schemaPat);
            adjustedTablePat = StringUtils.toLowerCase(tablePat);
        }
        else{
            adjustedCatalogPat = StringUtils.toUpperCase(catalogPat);
            adjustedSchemaPat = StringUtils.toUpperCase(schemaPat);
            adjustedTablePat = StringUtils.toUpperCase(tablePat);
        }
        log(StringUtils.format("Invoking getColumns({0}, {1}, {2})",
                new String[]{adjustedCatalogPat, adjustedSchemaPat, adjustedTablePat}), 2);
        // loadColumns gets only the three folded patterns; mergeTable and buildDedupeUpdateSql
        // call this method with a null column pattern to fetch whole tables.
        return loadColumns(adjustedCatalogPat, adjustedSchemaPat, adjustedTablePat);
    }

    /**
     * Inside this method the parameter named catalog shadows the catalog field, so the cached
     * catalog name is not used here. No ensureConnected call or log entry precedes the delegation.
     */
    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table)
            throws Exception {
        String adjustedCatalogPat, adjustedSchemaPat, adjustedTablePat;
        if(registry.isLowerCase()) {
            adjustedCatalogPat = StringUtils.toLowerCase(catalog);
            adjustedSchemaPat = StringUtils.toLowerCase(schema);
            adjustedTablePat = StringUtils.toLowerCase(table);
        }
        else{
            adjustedCatalogPat = StringUtils.toUpperCase(catalog);
            adjustedSchemaPat = StringUtils.toUpperCase(schema);
            adjustedTablePat = StringUtils.toUpperCase(table);
        }
        return super.getIndexes(adjustedCatalogPat, adjustedSchemaPat, adjustedTablePat);
    }

    /**
     * Returns the primary key columns.
     *
     * @param catalogPattern the catalog pattern
     * @param schemaPattern the schema pattern
     * @param tablePattern the table pattern
     * @throws Exception the exception
     */
    @Override
    public ColumnInfo3[] getPrimaryKeys(String catalogPattern, String schemaPattern, String tablePattern) throws Exception {
        // Connects, folds all three patterns, logs them, then loads the keys with the folded
        // values.
        ensureConnected();
        String adjustedCatalogPat, adjustedSchemaPat, adjustedTablePat;
        if(registry.isLowerCase()) {
            adjustedCatalogPat = StringUtils.toLowerCase(catalogPattern);
            adjustedSchemaPat = StringUtils.toLowerCase(schemaPattern);
            adjustedTablePat = StringUtils.toLowerCase(tablePattern);
        }
        else{
            adjustedCatalogPat = StringUtils.toUpperCase(catalogPattern);
            adjustedSchemaPat = StringUtils.toUpperCase(schemaPattern);
            adjustedTablePat = StringUtils.toUpperCase(tablePattern);
        }
        log(StringUtils.format("Invoking getPrimaryKeys({0}, {1}, {2})",
                new String[]{adjustedCatalogPat, adjustedSchemaPat, adjustedTablePat}), 5);
        return loadPrimaryKeys(adjustedCatalogPat, adjustedSchemaPat, adjustedTablePat);
    }

    @Override
    public IndexColumn[] getForeignKeys(String catalogPat, String schemaPat, String tablePat,
                                                  int foreignKeyType) throws Exception {
        // foreignKeyType is passed through unchanged to loadForeignKeys and logged as a decimal
        // string.
        ensureConnected();
        String adjustedCatalogPat, adjustedSchemaPat, adjustedTablePat;
        if(registry.isLowerCase()) {
            adjustedCatalogPat = StringUtils.toLowerCase(catalogPat);
            adjustedSchemaPat = StringUtils.toLowerCase(schemaPat);
            adjustedTablePat = StringUtils.toLowerCase(tablePat);
        }
        else{
            adjustedCatalogPat = StringUtils.toUpperCase(catalogPat);
            adjustedSchemaPat = StringUtils.toUpperCase(schemaPat);
            adjustedTablePat = StringUtils.toUpperCase(tablePat);
        }
        log(StringUtils.format("Invoking getForeignKeys({0}, {1}, {2}, {3})",
                new String[]{adjustedCatalogPat, adjustedSchemaPat, adjustedTablePat,
                Integer.toString(foreignKeyType)}), 5);
        return loadForeignKeys(adjustedCatalogPat, adjustedSchemaPat, adjustedTablePat, foreignKeyType);
    }

    @Override
    public TableName adjustTableName(TableName table, boolean readMeta) {
        TableName res = super.adjustTableName(table, readMeta);
        // With readMeta true, the catalog and schema from the base normalisation are dropped and
        // only the table and its alias survive; e.g. (dev, public, orders, o) becomes (null, null,
        // orders, o). With readMeta false the base result is returned as is.
        if(readMeta) {
            if (res.hasAlias() == true)
                return new TableName(null, null, res.getTable(), res.getAlias());
            else
                return new TableName(null, null, res.getTable(), null);
        }
        else
            return res;
    }

    @Override
    public String getProductName() {
        // This name also labels the exception thrown when createTempTable fails.
        return("Redshift");
    }

    @Override
    protected ConnectionBase2 createDriver(String driverClass,
            String dialect, HashMap<String, String> dataSource) throws Exception {
        // All three arguments are ignored: the same driver class is always loaded, and
        // isRedshiftUrl recognises this class name.
        return ConnectionBase2.create("cdata.jdbc.redshift.RedshiftDriver");
    }

    @Override
    protected void initialize(boolean doLogin) throws Exception {
        // The base call comes first because it opens the connection, which the lines
        // below read.
        super.initialize(doLogin);
        // The catalog is only captured when a connection exists; otherwise it keeps its previous
        // value.
        if (isConnected()) {
            catalog = connection.getCatalog();
            // An empty catalog name aborts initialization, because getCatalogs2, getSchemas2 and
            // the getCatalogName family all report this value.
            if (StringUtils.isEmpty(catalog))
                throw newException("The database name is empty.");
        }
        // Rebuilt on every initialize, connected or not, so changes to the case properties take
        // effect on the next initialization.
        registry = getRegistry();
        // Read after the base initialization; a missing value falls back to the default of 1.
        this.bytesPerChar = StringUtils.toInt(getProperty("bytespercharacter"), 1);
    }

    @Override
    public void createTempTableAs(TableName targetTable, String querySql, String prefix, boolean isTable) throws Exception
    {
        String tblName = targetTable.getTable();
        // When isTable is false the temp keyword is left out, so the statement creates an ordinary
        // table.
        String tableType =isTable? getTempTableKeyword(true):"";
        // The table part alone is used, with no schema; e.g. table t1 and query select 1 give
        // CREATE <temp keyword> TABLE t1 AS (select 1).
        String createTempTable = "CREATE " + tableType + " TABLE " + tblName + " AS (" + querySql + ")";
        try
        {
            QueryExpression query = new QueryExpression(createTempTable, null, StatementType.UNKNOWN);
            execute(
                    new ProtocolRequest(query, 1),
                    null,
                    0);
        }
        catch(Exception exp)
        {
            // Any failure is rethrown as a ConnectorException2 that names the table and the error text
            // and keeps the original exception as its cause.
            throw new ConnectorException2(
                    "[CDC Destination]",
                    "Failed to create the temp table, table: '" +  tblName + "', error: " + StringUtils.describe(exp),
                    exp);
        }
    }

    @Override
    public AlterTableResult alterTable(ColumnAlterSpec resultSet, TableName tableName, BulkOptions bulkOptions) throws Exception {
        // The flags below are cleared on the object returned by copy(), not on bulkOptions itself.
        BulkOptions optionsTemp = bulkOptions.copy();
        // Both flags are only stripped when option 1 is present; otherwise the options pass
        // through untouched.
        if(optionsTemp.hasOption(1)) {
            // Changing the data type or the size of a column is not supported.
            if (optionsTemp.hasFlag(32)) {
                // Clearing with &= ~0x20 removes only that bit and keeps the others; e.g. flags
                // 0x31 become 0x11 here and then 0x01 after the size step below.
                optionsTemp.flags &= ~0x20;
                log(
                        2,
                        LogCategory.ALTER_TABLE.forSource(getLogName()),
                        "The column data type alteration is disabled.",
                        new Object[0]);
            }

            // This is the flag the log message calls column size alteration; it is cleared the
            // same way.
            if (optionsTemp.hasFlag(16)) {
                optionsTemp.flags &= ~0x10;
                log(
                        2,
                        LogCategory.ALTER_TABLE.forSource(getLogName()),
                        "The column size alteration is disabled.",
                        new Object[0]);
            }
        }

        // The base implementation sees only the reduced flag set.
        return super.alterTable(resultSet, tableName, optionsTemp);
    }

    @Override
    public void mergeTempTable(TableName srcTableId, TableName tableId, BulkOptions bulkOptions) throws Exception {
        // Every part of the target name is resolved before use, while the source name is used as
        // received.
        tableId = new TableName(normalizeName(tableId.getCatalog()), normalizeName(tableId.getSchema()), normalizeName(tableId.getTable()));
        String srcTableName = quoteTableName(srcTableId);
        String tableName = quoteTableName(tableId);
        String tbl = tableId.getTable();
        // S aliases the source in every generated reference, so the SET, ON and VALUES lists must
        // all use the same alias.
        String srcAlias = "S";
        String aliasedTable = null;
        // The bare target table name, folded and quoted, qualifies the target side of each ON
        // comparison.
        if(registry.isLowerCase()) {
            aliasedTable = registry.quoteIdentifier(StringUtils.toLowerCase(tbl));
        }
        else
        {
            aliasedTable = registry.quoteIdentifier(StringUtils.toUpperCase(tbl));
        }

        StringBuilder joinCondition = new StringBuilder();
        StringBuilder setClause = new StringBuilder();
        StringBuilder insertColumns = new StringBuilder();
        StringBuilder insertSelect = new StringBuilder();

        // Whole column lists are fetched for both tables; only destination columns that also exist
        // in the source, matched by name, go into the statement.
        ColumnMetadata[] srcColumnInfo = getColumns(srcTableId.getCatalog(), srcTableId.getSchema(), srcTableId.getTable(), null);
        ColumnMetadata[] destColumnInfo = getColumns(tableId.getCatalog(), tableId.getSchema(), tableId.getTable(), null);

        // Generate the join condition
        for( ColumnMetadata col : destColumnInfo) {
            //Get the column name from the dst table, then check if the column exists in the source table.
            if(ColumnUtils.indexOfColumn(srcColumnInfo, col.getColumnName(), true) == -1)
                continue;

            // Destination column names are folded to the stored case and then quoted, and the same
            // token is used on both the target and the S side.
            String dstColumn = null;
            if(registry.isLowerCase())
            {
                dstColumn = StringUtils.toLowerCase(col.getColumnName());
            }else
            {
                dstColumn = StringUtils.toUpperCase(col.getColumnName());
            }
            dstColumn  = registry.quoteIdentifier(dstColumn);

            // A comma is added only once the list already has an entry, so no list ever gets a
            // leading separator.
            if(insertColumns.length() > 0) {
                insertColumns.append(",");
            }
            if(insertSelect.length() > 0) {
                insertSelect.append(",");
            }

            insertColumns.append(dstColumn);
            insertSelect.append(srcAlias).append(".").append(dstColumn);

            // Key columns go into the ON condition and every other shared column goes into SET. If
            // no shared column is a key the ON clause is empty; if all of them are keys the SET
            // list is empty.
            if(ColumnUtils.isKeyColumn(col, bulkOptions)) {
                if(joinCondition.length() > 0){
                    joinCondition.append(" AND ");
                }

                joinCondition.append(aliasedTable).append(".").append(dstColumn);
                joinCondition.append("=");
                joinCondition.append(srcAlias).append(".").append(dstColumn);

            }
            else{
                if(setClause.length() > 0) {
                    setClause.append(", ");
                }
                setClause.append(dstColumn).append("=");
                setClause.append(srcAlias).append(".").append(dstColumn);
            }
        }

        // E.g. with shared columns id (key) and name, the statement is MERGE INTO <target> USING
        // <source> AS S ON orders.id=S.id WHEN MATCHED THEN UPDATE SET name=S.name WHEN NOT
        // MATCHED THEN INSERT (id,name) VALUES (S.id,S.name); with quoting as registry
        // produces it.
        StringBuilder sql = new StringBuilder("MERGE INTO ");
        sql.append(tableName)
                .append(" USING ")
                .append(srcTableName)
                .append(" AS ")
                .append(srcAlias)
                .append(" ON ")
                .append(joinCondition)
                .append(" WHEN MATCHED THEN UPDATE SET ").append(setClause)
                .append(" WHEN NOT MATCHED THEN INSERT (").append(insertColumns).append(") VALUES (")
                .append(insertSelect).append(");");

        QueryExpression queryEx = new QueryExpression(sql.toString(),null, StatementType.UNKNOWN);

        // The whole MERGE is sent in a single execute call.
        execute(new ProtocolRequest(queryEx, 1), null, 0);
    }

    @Override
    public void applyChanges(TableName tmpUpdate, TableName tblTarget, BulkOptions options) throws Exception {
        String sql = null;
        // Both names are resolved part by part before naming is applied, so the two builders see
        // the same resolved identifiers.
        tblTarget = new TableName(normalizeName(tblTarget.getCatalog()), normalizeName(tblTarget.getSchema()), normalizeName(tblTarget.getTable()));
        tmpUpdate = new TableName(normalizeName(tmpUpdate.getCatalog()), normalizeName(tmpUpdate.getSchema()), normalizeName(tmpUpdate.getTable()));

        // The key columns come from the options as given; buildUpdateSql appends them unquoted and
        // buildDedupeUpdateSql quotes them.
        String[] pkColumns = options.keyColumns;

        TableName targetTableName = resolveTable(tblTarget, tableNameMode);
        String targetTableString = quoteTableName(targetTableName);
        String srcTableName = quoteTableName(resolveTable(tmpUpdate, tableNameMode));
        String prefix = "";

        // Deduplication is used only when keepHistory and latestOnly are both set; in every other
        // case the plain update runs, with its insert step included unless option 4 is set.
        if(options.historyEnabled && options.latestOnly)
        {
            // This builder takes the resolved TableName objects, not strings, because it fetches
            // the target's columns and applies naming itself.
            sql = buildDedupeUpdateSql(tblTarget, tmpUpdate, pkColumns);
        }
        else {
            sql = buildUpdateSql(targetTableString, srcTableName, pkColumns, !options.hasOption(4));
        }

        QueryExpression queryEx = new QueryExpression(sql,null, StatementType.UNKNOWN);

        // The generated script holds both the UPDATE and the INSERT and is sent in one execute
        // call.
        execute(new ProtocolRequest(queryEx, 1), null, 0);
    }

    /**
     * Closes the active history rows that have a newer version in the temp table and
     * optionally inserts all rows of the temp table.
     */
    protected String buildUpdateSql(String name, String tmpTable,
                                     String[] pkColumns, boolean inserts) throws Exception {
        // E.g. name T, tmpTable S and key id give UPDATE T SET _cdatasync_active = 0,
        // _cdatasync_end = S._cdatasync_start FROM S WHERE T.id = S.id AND T._cdatasync_active =
        // 1; and the INSERT is appended after the semicolon.
        StringBuilder updateSql = new StringBuilder();
        updateSql.append("UPDATE ")
                .append(name)
                .append(" SET _cdatasync_active = 0, _cdatasync_end = ")
                .append(tmpTable)
                .append("._cdatasync_start FROM ")
                .append(tmpTable)
                .append(" WHERE ");
        // The key comparisons are joined with AND, so a row closes only when every key column
        // matches.
        for (int i = 0; i < pkColumns.length; i++) {
            if (i != 0) {
                updateSql.append(" AND ");
            }
            updateSql.append(name)
                    .append(".")
                    .append(pkColumns[i])
                    .append(" = ")
                    .append(tmpTable)
                    .append(".")
                    .append(pkColumns[i]);
        }
        // Only rows still flagged active are closed, so history rows closed earlier keep their end
        // values.
        updateSql.append(" AND ")
                .append(name)
                .append("._cdatasync_active = 1;");
        if (inserts) {
            // The INSERT is positional: it relies on the temp table having the target's columns in
            // the same order, which createTempTable provides by cloning the target with SELECT *.
            String insertSql = "INSERT INTO " + name + " SELECT * FROM " + tmpTable;
            updateSql.append(insertSql);
        }
        return updateSql.toString();
    }

    /**
     * Closes the active history rows and inserts only the latest version of each key
     * from the temp table.
     */
    protected String buildDedupeUpdateSql(TableName target, TableName tmpTable,
                                     String[] pkColumns) throws Exception{
        // The target's own column list drives the INSERT, so temp-table columns missing from the
        // target are never referenced.
        ColumnMetadata[] cols = getColumns(target.getCatalog(), target.getSchema(),
                target.getTable(), null);

        // Naming is applied here, so the caller passes resolved but not yet named tables.
        TableName targetTableName = resolveTable(target, tableNameMode);
        String targetTableString = quoteTableName(targetTableName);
        String srcTableName = quoteTableName(resolveTable(tmpTable, tableNameMode));
        StringBuilder updateSql = new StringBuilder();

        // update
        updateSql.append("UPDATE ")
                .append(targetTableString)
                .append(" SET ")
                .append(quoteIdentifier("_cdatasync_active"))
                .append(" = 0, ")
                .append(quoteIdentifier("_cdatasync_end"))
                .append(" = ")
                .append(srcTableName)
                .append(".")
                .append(quoteIdentifier("_cdatasync_start"))
                .append(" FROM ")
                .append(srcTableName)
                .append(" WHERE ");
        // Same close-the-active-row step as buildUpdateSql, except that the key and the
        // bookkeeping columns are quoted.
        for (int i = 0; i < pkColumns.length; i++) {
            if (i != 0) {
                updateSql.append(" AND ");
            }
            updateSql.append(targetTableString)
                    .append(".")
                    .append(quoteIdentifier(pkColumns[i]))
                    .append(" = ")
                    .append(srcTableName)
                    .append(".")
                    .append(quoteIdentifier(pkColumns[i]));
        }
        updateSql.append(" AND ")
                .append(targetTableString)
                .append(".")
                .append(quoteIdentifier("_cdatasync_active"))
                .append(" = 1;");

        // insert into ... select
        updateSql.append("INSERT INTO ")
                .append(targetTableString)
                .append(" (");
        // The explicit column list is closed by the parenthesis written after the last column.
        for (int i = 0; i < cols.length; i++) {
            updateSql.append(quoteIdentifier(cols[i].getColumnName()));
            if (i != (cols.length - 1)) {
                updateSql.append(", ");
            } else {
                updateSql.append(")");
            }
        }
        updateSql.append(" SELECT ");
        // Every value is read through alias A, the temp table, in the same order as the INSERT
        // column list.
        for (int i = 0; i < cols.length; i++) {
            updateSql.append("\"A\".");
            updateSql.append(quoteIdentifier(cols[i].getColumnName()));
            if (i != (cols.length - 1)) {
                updateSql.append(", ");
            }
        }
        updateSql.append(" FROM ")
                .append(srcTableName)
                .append(" AS \"A\" ");
        // Subquery B holds each key with the highest _cdatasync_start in the temp table, exposed
        // as T.
        updateSql.append("INNER JOIN (SELECT ");
        for (int i = 0; i < pkColumns.length; i++) {
            if (i != 0) {
                updateSql.append(", ");
            }
            updateSql.append(quoteIdentifier(pkColumns[i]));
        }
        updateSql.append(", max(")
                .append(quoteIdentifier("_cdatasync_start"))
                .append(") AS ")
                .append("\"T\"")
                .append(" FROM ")
                .append(srcTableName)
                .append(" GROUP BY ");
        // Grouping by exactly the key columns gives one maximum per key.
        for (int i = 0; i < pkColumns.length; i++) {
            if (i != 0) {
                updateSql.append(", ");
            }
            updateSql.append(quoteIdentifier(pkColumns[i]));
        }
        updateSql.append(") AS \"B\" ");
        updateSql.append("ON ");
        // A is joined to B on every key column, so each temp row is compared with the maximum for
        // its own key.
        for (int i = 0; i < pkColumns.length; i++) {
            if (i != 0) {
                updateSql.append(" AND ");
            }
            updateSql.append("\"A\".")
                    .append(quoteIdentifier(pkColumns[i]))
                    .append(" = ")
                    .append("\"B\".")
                    .append(quoteIdentifier(pkColumns[i]));
        }
        // Only rows whose start equals their key's maximum and that are still active get inserted;
        // e.g. key 7 with starts 10 and 20 inserts only the row with 20, and two active rows
        // sharing that maximum would both be inserted.
        updateSql.append(" WHERE ")
                .append("\"A\".")
                .append(quoteIdentifier("_cdatasync_start"))
                .append(" = ")
                .append("\"B\".\"T\"")
                .append(" AND \"A\".")
                .append(quoteIdentifier("_cdatasync_active"))
                .append(" = 1;");
        return updateSql.toString();
    }

    @Override
    public TableName createTempTable(TableName targetTable, TableName tempTable, boolean isDropped, BulkOptions bulkOptions) throws Exception {
        // The temp name is cut down to its resolved table part alone, with no catalog or schema,
        // and this short form is what the method returns.
        tempTable = new TableName(normalizeName(tempTable.getTable()));
        String fullTmpTablename = quoteTableName(tempTable);
        String fullTablename = quoteTableName(targetTable);

        // The drop is best effort: a failure is only logged, and the create below is still
        // attempted.
        if(isDropped) {
            String dropTempTableSql =
                    StringUtils.format("DROP TABLE IF EXISTS {0};\n", new String[]{fullTmpTablename});
            try {
                QueryExpression queryEx = new QueryExpression(dropTempTableSql, null, StatementType.UNKNOWN);
                execute(new ProtocolRequest(queryEx, 1), null, 0);
            }
            catch(Exception e) {
                log(
                        2,
                        "Unable to drop the temp table[{0}], error: {1}",
                        new Object[]{fullTmpTablename, StringUtils.describe(e)});
            }
        }

        // WHERE 1=0 copies the target's column layout without any rows, which the positional
        // INSERT in buildUpdateSql depends on.
        String dllSql = StringUtils.format("CREATE LOCAL TEMP TABLE {0} AS SELECT * FROM {1} WHERE 1=0", new String[]{fullTmpTablename, fullTablename});

        try
        {
            QueryExpression query = new QueryExpression(dllSql, null, StatementType.UNKNOWN);
            execute(new ProtocolRequest(query, 1), null, 0);
        }
        catch(Exception exp)
        {
            // Unlike a failed drop, a failed create ends the method with an exception labelled
            // with getProductName().
            throw DataAccessMessages.createException(
                    this.getProductName(),
                    "Failed to create the temp table '{0}'. Error message: [{1}].",
                    new Object[]{tempTable == null ? "" : tempTable.getFullName(), StringUtils.describe(exp)});
        }
        return tempTable;
    }

    /**
     * Reads the names of the catalog and schema properties from sys_options (by default
     * "catalog" and "schema") and their values from sys_connection_properties; the schema
     * value defaults to "public".
     * @return the catalog and schema values
     * @throws Exception
     */
    @Override
    protected String[] getDefaultCatalogAndSchema() throws Exception {
        // Works in two passes: sys_options says which property names hold the catalog and the
        // schema, then sys_connection_properties is searched for those names.
        Connection con =getConnection();
        // These names stay in effect unless sys_options supplies non-empty replacements.
        String catalogProperty = "catalog";
        String schemaProperty = "schema";

        String queryOptions = "select * from sys_options";
        Statement statement = null;
        ResultSet resultSet = null;

        try {
            statement = con.createStatement();
            resultSet = statement.executeQuery(queryOptions);

            // Every row is checked, so a later matching row overrides an earlier one, while an
            // empty Value keeps the current name.
            while (resultSet.next()) {
                if (StringUtils.equalsIgnoreCase(resultSet.getString("Name"), "CatalogProperty")) {
                    catalogProperty = StringUtils.defaultIfEmpty(resultSet.getString("Value"), catalogProperty);
                }
                if (StringUtils.equalsIgnoreCase(resultSet.getString("Name"), "SchemaProperty")) {
                    schemaProperty = StringUtils.defaultIfEmpty(resultSet.getString("Value"), schemaProperty);
                }
            }
        } catch (Exception ex) {
            log("Failed to get the sys_options info, error message: " + StringUtils.describe(ex), 3);
            throw ex;
        } finally {
            // Failures while closing are only logged, so they never hide the query's result or its
            // exception.
            try {
                if(resultSet != null) {
                    resultSet.close();
                }
                if(statement !=null) {
                    statement.close();
                }
            }catch(Exception exp) {
                log("Failed to close the result set after getting the sys_options info, error message: " + StringUtils.describe(exp), 3);
            }
        }

        // The statement and resultSet variables are reused; the first finally block has already
        // closed the earlier ones.
        String queryConnectionProperties = "select * from sys_connection_properties";
        try {
            statement = con.createStatement();
            resultSet = statement.executeQuery(queryConnectionProperties);
            String catalogName =  null;
            String schemaName =  null;

            while (resultSet.next()) {
                // An empty catalog value becomes null, and an empty schema value becomes public.
                // If no schema row exists at all, the schema stays null. Because of the else-if, a
                // name that matches both properties only sets the catalog.
                if (StringUtils.equalsIgnoreCase(resultSet.getString("Name"), catalogProperty)) {
                    catalogName = StringUtils.defaultIfEmpty(resultSet.getString("Value"), null);
                } else if (StringUtils.equalsIgnoreCase(resultSet.getString("Name"), schemaProperty)) {
                    schemaName = StringUtils.defaultIfEmpty(resultSet.getString("Value"), "public");
                }
            }
            // The returned array is always two elements long: catalog first, schema second.
            return new String[]{catalogName, schemaName};
        } catch (Exception ex) {
            log("Failed to get the sys_connection_properties info, error message: " + StringUtils.describe(ex), 3);
            throw ex;
        } finally {
            try {
                if(resultSet != null) {
                    resultSet.close();
                }
                if(statement !=null) {
                    statement.close();
                }
            }catch(Exception exp) {
                log("Failed to close the result set after getting the sys_connection_properties info, error message: " + StringUtils.describe(exp), 3);
            }
        }
    }

    @Override
    protected RowConverter createRowConverter() {
        return new RowConverter(this, true, true);
    }

    /**
     * Ignores the row and returns the catalog cached in initialize.
     */
    @Override
    protected String getCatalogName(ResultSetReader result) throws Exception {
        return catalog;
    }

    /**
     * Also returns the cached catalog field, without reading the row.
     */
    @Override
    protected String getSchemaName(ResultSetReader result)
            throws Exception {
        return catalog;
    }

    /**
     * Same cached catalog, independent of the row.
     */
    @Override
    protected String readTableCatalog(ResultSetReader result)
            throws Exception {
        return catalog;
    }

    @Override
    protected String buildCallStatement(String querySql, EmptyList paramList) {
        // Only the trimmed and normalised copy is tested; the untrimmed querySql is what gets
        // returned or extended.
        String normalized = StringUtils.normalize(querySql.trim());
        // Text starting with ? or call is returned unchanged, with no SELECT prefix and no
        // placeholders.
        if (normalized.startsWith("?") || normalized.startsWith("call")) {
            return querySql;
        }
        else {
            // Functions are invoked through SELECT with positional parameters.
            String paramStr = "";
            // Each parameter adds one placeholder, and a parameter with direction 3 resets the
            // text to "? = ". E.g. two parameters with other directions give "?,?," and then
            // "(?,?)", so fn becomes SELECT fn(?,?).
            if (paramList != null) {
                for (int x = 0; x < paramList.size(); x++) {
                    if (paramList.get(x).getDirection() == 3)
                        paramStr = "? = ";
                    else
                        paramStr = paramStr + "?,";
                }
                // The last character is removed before wrapping; with an empty or null list
                // nothing is added, and the call becomes SELECT fn.
                if (!StringUtils.isEmpty(paramStr)) {
                    paramStr = "("
                            + paramStr.substring(0, paramStr.length() - 1)
                            + ")";
                }
            }
            return "SELECT " + querySql + paramStr;
        }

    }

    /**
     * A deliberate no-op: no statement options are applied for any resultType.
     */
    @Override
    public void configureStatement(Statement stmt, int resultType) throws Exception {
        // do nothing
    }

    @Override
    protected String buildConnectionUrl(HashMap<String, String> connectionParams)
            throws Exception {
        StringBuffer url = new StringBuffer();

        // Host and port are required and throw ConnectorException2 when they are missing or empty;
        // database, userid and password are added only when non-empty.
        String server = connectionParams.get("host");
        if(server != null && server.length() > 0){
            url.append("jdbc:postgresql://").append(server).append(":");
        }else{
            throw new ConnectorException2("PostgreSQL", "You must provide a server to connect.");
        }

        String port = connectionParams.get("port");
        if(port != null && port.length() > 0){
            url.append(port).append("/");
        }else{
            throw new ConnectorException2("PostgreSQL", "To connect please provide a value for port.");
        }

        String database = connectionParams.get("database");
        if(database != null && database.length() > 0){
            url.append(database).append("?");
        }
        String userID = connectionParams.get("userid");
        if(userID != null && userID.length() > 0){
            url.append("user=").append(userID).append("&");
        }
        String password = connectionParams.get("password");
        if(password != null && password.length() > 0){
            url.append("password=").append(password);
        }

        return url.toString();
    }

    @Override
    protected ProcedureColumnInfo readProcedureColumn(ResultSetReader result,
                                           String catalogName, String schemaName, String procName) throws Exception {

        String myProcName = result.getString("PROCEDURE_NAME");
        String mySchemaName = result.getString("PROCEDURE_SCHEM", schemaName);
        String mySpecificName = result.getString("COLUMN_NAME");
        // A missing DATA_TYPE defaults to -99 before it is mapped, and a missing LENGTH defaults
        // to 2000.
        int sqlType = mapColumnType(result.getInt("DATA_TYPE", -99));
        int columnSize = result.getInt("LENGTH", 2000);
        int columnType = result.getInt("COLUMN_TYPE", 0);

        // Character lengths are reported in bytes.
        if((sqlType == Types.VARCHAR) || (sqlType == Types.CHAR)) {
            // Applies only to the VARCHAR and CHAR type codes. Integer division truncates, e.g.
            // LENGTH 301 with bytesPerChar 3 gives 100.
            columnSize = columnSize / bytesPerChar;
        }
        // The parameter id has the form [catalog].[schema].[proc].[@column], e.g.
        // [dev].[public].[p].[@x]. Nullability comes from IS_NULLABLE, with NULLABLE == 1 as the
        // fallback, and precision is derived from the adjusted size.
        ProcedureColumnInfo columnInfo = new ProcedureColumnInfo(
                result.getInt("ORDINAL_POSITION"),
                StringUtils.format("[{0}].[{1}].[{2}].[@{3}]", new String[]{catalogName, mySchemaName, myProcName, mySpecificName}),
                catalogName, mySchemaName, myProcName, mySpecificName, columnType, sqlType, columnSize,
                SqlTypeUtil.getPrecision(sqlType, columnSize),
                result.getInt("SCALE"), StringUtils.toBoolean(result.getString("IS_NULLABLE"), result.getInt("NULLABLE") == 1 ? true : false),
                false, isSignedType(sqlType), result.getString("REMARKS"), null);
        return columnInfo;
    }

    @Override
    public Object convertValue(Object value, int type, int subtype)
            throws Exception {

        if (value != null) {
            // A non-Boolean value becomes true when it is the number 1 or the text 1 or true.
            if (type == Types.BOOLEAN && value instanceof Boolean == false) {
                String text = value.toString().trim();
                value = (value instanceof Number) ? ((Number) value).longValue() == 1 : ("1".equals(text) || Boolean.parseBoolean(text));
                return value;
            } else if (type == ColumnTypeMapper.UUID) {
                return value.toString();
            }
        }

        // Null values and all other types are left to the base conversion.
        return super.convertValue(value, type, subtype);
    }

    @Override
    protected Object readValue(ResultSet resultSet, int columnIndex,
                               int sqlType) throws Exception {
        // For the TIMESTAMP code, timestampType is passed as the third argument in place of 93.
        if (sqlType == Types.TIMESTAMP) {
            return readValue(resultSet, columnIndex, timestampType);
        } else {
            return super.readValue(resultSet, columnIndex, sqlType);
        }
    }

    @Override
    protected String buildMaxQuery(String columnName, String catalog,
                                 String schema, String table) throws Exception {
        TableName tableId = new TableName(catalog, schema, table);
        String dstName = quoteTableName(tableId);
        // The column name serves as both the aggregate and its alias; e.g. ts on orders gives
        // SELECT MAX(ts) AS ts FROM <qualified orders>.
        return StringUtils.format("SELECT MAX({0}) AS {1} FROM {2}", new String[] { columnName, columnName, dstName });
    }
    @Override
    protected DialectBase createSchemaSyncer() {
        // The cast requires the base to return a TableSchemaSyncer; any other generator type fails
        // with ClassCastException.
        return (TableSchemaSyncer) super.createSchemaSyncer();
    }

    @Override
    public FunctionRegistry  getRegistry() throws Exception {

        // A new instance is built on every call, so property changes take effect on the next call.
        FunctionRegistry ident = super.getRegistry();

        // Lower case defaults to true and upper case to false, so by default every pattern is
        // lower-cased. If both are set true, the callers' lower-case check wins.
        ident.setStoresLowerCase(StringUtils.toBoolean(getProperty("storeslowercaseidentifiers"), true));
        ident.setStoresUpperCase(StringUtils.toBoolean(getProperty("storesuppercaseidentifiers"), false));

        return ident;
    }

    @Override
    protected Vector getTypeInfo() {
        // A fresh list is built on every call, so changing one entry does not affect later calls.
        Vector typeInfoList = new Vector();
        TypeInfo ti = null;

        ti = new TypeInfo();
        ti.typeName = "varchar";
        ti.dataType = Types.VARCHAR;
        ti.precision = 65535;
        ti.createFormat = "varchar({0})";
        ti.createParams = "length";
        ti.localTypeName = "VARCHAR";
        ti.fixedSize = false;
        ti.searchable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        typeInfoList.add(ti);

        ti = new TypeInfo();
        ti.typeName = "char";
        ti.dataType = Types.CHAR;
        ti.precision = 4096;
        ti.createFormat = "char({0})";
        ti.createParams = "length";
        ti.localTypeName = "CHAR";
        ti.fixedSize = false;
        ti.searchable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        typeInfoList.add(ti);

        // A second entry for the CHAR code, with targetSqlType set to VARCHAR, creates fixed-width
        // source columns as varchar with the larger 65535 limit.
        ti = new TypeInfo();
        ti.typeName = "varchar";
        ti.nativeType = Types.VARCHAR;
        ti.dataType = Types.CHAR;
        ti.precision = 65535;
        ti.createFormat = "varchar({0})";
        ti.createParams = "length";
        ti.localTypeName = "CHAR";
        ti.fixedSize = false;
        ti.searchable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        typeInfoList.add(ti);

        ti = new TypeInfo();
        ti.typeName = "boolean";
        ti.dataType = Types.BOOLEAN;
        ti.precision = 5;
        ti.createFormat = "boolean";
        ti.createParams = null;
        ti.localTypeName = "BIT";
        ti.fixedSize = true;
        ti.searchable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        typeInfoList.add(ti);

        // Both the BINARY and the VARBINARY codes are created as VARBYTE columns with the length
        // as parameter.
        ti = new TypeInfo();
        ti.typeName = "VARBYTE";
        ti.dataType = Types.BINARY;
        ti.precision = Integer.MAX_VALUE;
        ti.createFormat = "VARBYTE({0})";
        ti.createParams = "length";
        ti.localTypeName = "BINARY";
        ti.fixedSize = false;
        ti.searchable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        typeInfoList.add(ti);

        ti = new TypeInfo();
        ti.typeName = "VARBYTE";
        ti.dataType = Types.VARBINARY;
        ti.precision = Integer.MAX_VALUE;
        ti.createFormat = "VARBYTE({0})";
        ti.createParams = "length";
        ti.localTypeName = "VARBINARY";
        ti.fixedSize = false;
        ti.searchable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        typeInfoList.add(ti);

        ti = new TypeInfo();
        ti.typeName = "bigint";
        ti.dataType = Types.BIGINT;
        ti.precision = 19;
        ti.createFormat = "bigint";
        ti.createParams = null;
        ti.localTypeName = "BIGINT";
        ti.fixedSize = true;
        ti.searchable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        typeInfoList.add(ti);

        ti = new TypeInfo();
        ti.typeName = "integer";
        ti.dataType = Types.INTEGER;
        ti.precision = 10;
        ti.createFormat = "integer";
        ti.createParams = null;
        ti.localTypeName = "INTEGER";
        ti.fixedSize = true;
        ti.searchable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        typeInfoList.add(ti);

        ti = new TypeInfo();
        ti.typeName = "smallint";
        ti.dataType = Types.SMALLINT;
        ti.precision = 5;
        ti.createFormat = "smallint";
        ti.createParams = null;
        ti.localTypeName = "SMALLINT";
        ti.fixedSize = true;
        ti.searchable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        typeInfoList.add(ti);

        ti = new TypeInfo();
        ti.typeName = "float";
        ti.dataType = Types.FLOAT;
        ti.precision = 24;
        ti.createFormat = "float({0})";
        ti.createParams = "precision";
        ti.localTypeName = "FLOAT";
        ti.fixedSize = true;
        ti.searchable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        typeInfoList.add(ti);

        ti = new TypeInfo();
        ti.typeName = "float";
        ti.dataType = Types.DOUBLE;
        ti.precision = 53;
        ti.createFormat = "float";
        ti.createParams = null;
        ti.localTypeName = "DOUBLE";
        ti.fixedSize = true;
        ti.searchable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        typeInfoList.add(ti);

        // The only entry whose size is not optional; when precision and scale are missing, 31 and
        // 0 are used.
        ti = new TypeInfo();
        ti.typeName = "decimal";
        ti.dataType = Types.DECIMAL;
        ti.precision = 31;
        ti.createFormat = "decimal({0}, {1})";
        ti.createParams = "precision, scale";
        ti.localTypeName = "DECIMAL";
        ti.fixedSize = true;
        ti.searchable = false;
        ti.defaultPrecision = "31";
        ti.defaultScale = "0";
        typeInfoList.add(ti);

        ti = new TypeInfo();
        ti.typeName = "date";
        ti.dataType = Types.DATE;
        ti.precision = 3;
        ti.createFormat = "date";
        ti.createParams = null;
        ti.localTypeName = "DATE";
        ti.fixedSize = true;
        ti.searchable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        typeInfoList.add(ti);

        ti = new TypeInfo();
        ti.typeName = "time";
        ti.dataType = Types.TIME;
        ti.precision = 6;
        ti.createFormat = "time";
        ti.createParams = null;
        ti.localTypeName = "TIME";
        ti.fixedSize = true;
        ti.searchable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        typeInfoList.add(ti);

        ti = new TypeInfo();
        ti.typeName = "timestamp";
        ti.dataType = Types.TIMESTAMP;
        ti.precision = 8;
        ti.createFormat = "timestamp";
        ti.createParams = null;
        ti.localTypeName = "TIMESTAMP";
        ti.fixedSize = true;
        ti.searchable = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        typeInfoList.add(ti);

        // The UUID code is created as varchar(36); coerceValue turns its values into strings.
        ti = new TypeInfo();
        ti.typeName = "varchar(36)";
        ti.dataType = ColumnTypeMapper.UUID;
        ti.precision = 36;
        ti.createFormat = "varchar({0})";
        ti.createParams = null;
        ti.localTypeName = "UUID";
        ti.fixedSize = false;
        ti.searchable = false;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        typeInfoList.add(ti);

        return typeInfoList;
    }

    @Override
    protected int mapColumnType(int sqlType) {
        // REAL is handled as DOUBLE.
        if (sqlType == Types.REAL) {
            // createColumnInfo passes DATA_TYPE through here, so REAL parameters pick up the
            // double entry of getTypeInfo.
            return Types.DOUBLE;
        } else {
            return super.mapColumnType(sqlType);
        }
    }

    @Override
    protected Hashtable getConnectionProperties(String values)
            throws Exception {
        // The raw property string is parsed by the base parseProperties with no adapter-specific
        // handling.
        return parseConnectionString(values);
    }

    public static boolean isRedshiftUrl(String sDescription)
    {
        // Null or empty text is never a match.
        if (StringUtils.isEmpty(sDescription))
            return false;

        // The match is a case-insensitive substring test; e.g. a description containing
        // MyRedshiftSource matches.
        return StringUtils.containsIgnoreCase(sDescription, "redshift") ||
                StringUtils.containsIgnoreCase(sDescription, "cdata.jdbc.redshift.RedshiftDriver");
    }
}
