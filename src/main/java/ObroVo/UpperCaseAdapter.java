/*
 * Adapts a generic JDBC driver base to Oracle. It builds and parses thin connection URLs, answers
 * metadata requests through the JDBC metadata API or the ALL_* dictionary views, and writes SQL
 * for bulk merge, history sync, temp tables and deleted-row flags. Table names are first cut to
 * maxNameLength, which initialize derives from the server version, and are then lowercased when
 * the registry stores lower case. getColumns leaves primaryKeyColumn for readColumn to read, and
 * preWrite records disabled indexes in indexes for postWrite to restore. createTempTable fills
 * tempTables, which makes preWrite and postWrite skip those tables and lets truncateTable empty
 * them.
 */
package ObroVo;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * registry, connection, capabilities, maxNameLength and timestampType are not declared in this
 * class, so they come from BaseJdbcDriver or its ancestors. The value each of them holds is set
 * outside the methods shown here, except maxNameLength, which initialize assigns.
 */
public class UpperCaseAdapter extends BaseJdbcDriver
{
    /**
     * Holds the first primary-key column of the table most recently passed to getColumns.
     * readColumn compares every column name against it, so it must be assigned before readColumns
     * runs. It is null when findPrimaryKeyColumn finds no key row.
     */
    private String primaryKeyColumn;

    /**
     * Stores the URL handed to the constructor. openConnection opens this same string on every
     * call, whatever catalog, user or extra properties it receives.
     */
    private String connectionString;

    /**
     * Holds the indexes and primary-key constraints that preWrite disabled, each tagged in
     * ownerName with the table name rather than an owner. postWrite re-enables the entries for its
     * table and removes them, so entries for several tables can be pending at once.
     */
    private Vector<NameTriple> indexes = new Vector<NameTriple>();
    
    /**
     * Names of the temp tables made by createTempTable; the list stays null until the first one is
     * created. preWrite, postWrite and truncateTable check names against it.
     */
    private List<String> tempTables = null;

    /**
     * The only prefix parseConnectionUrl accepts; buildConnectionUrl writes the same prefix.
     */
    private static final String[] urlPrefixes = new String[] { "jdbc:oracle:thin:" };

    /**
     * Becomes true after the first successful createTempTable and is set nowhere else in this
     * class. preWrite and postWrite skip a table only when this flag is true and the table's name
     * is also in tempTables.
     */
    private boolean tempTableCreated = false;

    /**
     * The metadata source goes to the base class, and the URL is kept for openConnection.
     */
    public UpperCaseAdapter(MetadataSource metadataSource, String connectionString) {
        super(metadataSource);
        
        this.connectionString = connectionString;
    }

    /**
     * Returns an instance of DriverCapabilities specifying the capabilities of the UpperCaseAdapter.
     *
     * @return an instance of DriverCapabilities specifying the capabilities of the UpperCaseAdapter.
     */
    @Override
    public DriverCapabilities getCapabilities()
    {
        // The base result is stored in the inherited capabilities field before it is changed, so
        // anything that later reads that field sees the Oracle settings.
        capabilities = super.getCapabilities();
        // buildConnectionUrl also accepts a datasource value in place of server, and servicename
        // in place of sid.
        capabilities.requiredProperties = new String[] { "server", "sid" };
        capabilities.supportsTempTables = true;
        capabilities.supportsSynonyms = true;
        return capabilities;
    }

    /**
     * Returns an array of CatalogInfo entries containing catalog names and descriptions.
     *
     * @return an array of CatalogInfo entries containing catalog names and descriptions.
     * @throws Exception if there is an error getting the list of catalogs.
     */
    @Override
    public CatalogInfo[] getCatalogs() throws Exception
    {
        ensureConnected();

        log("Invoking getCatalogs()", 5);
        // No catalog query is sent; the connection is still checked first. The single record
        // always carries the same fixed name that readCatalog, readTableCatalog and
        // readProcedureCatalog return, with null as its second value.
        String catalogName = "CData";
        log("Single Catalog:" + catalogName, 5);

        CatalogInfo[] results = new CatalogInfo[1];
        results[0] = new CatalogInfo(catalogName, null);
        return results;
    }

    /**
     * Returns an array of StringRecords that contain a list of schemas.
     *
     * @param catalogName A String containing the catalog name.
     * @return an array of StringRecords that contain a list of schemas.
     * @throws Exception if there is an error getting the list of schemas.
     */
    @Override
    public StringRecord[] getSchemas(String catalogName) throws Exception
    {
        ensureConnected();

        // This normalization recurs in most metadata methods: when the registry reports lower-case
        // identifiers the name is lowercased, otherwise it passes through unchanged. getRegistry
        // sets the lower-case flag from the storeslowercaseidentifiers property, which defaults to
        // false.
        String configuredCatalogName = registry.isLowerCase() ? StringUtils.toLowerCase(catalogName) : catalogName;

        log(StringUtils.format("Invoking getSchemas({0})", new String[] {configuredCatalogName}), 5);
        // Calls the two-argument JDBC getSchemas with a null schema pattern, so the pattern does
        // not narrow the list and every schema of the catalog is read.
        ResultSetReader rsr = new ResultSetReader(connection.getMetaData().getSchemas(configuredCatalogName, null));
        return readSchemas(rsr, configuredCatalogName);
    }

    /**
     * Returns an array of IndexInfo objects with information about the indexes on a specified table.
     *
     * @param catalogName A String containing the catalog name.
     * @param schemaName A String containing the schema name.
     * @param tableName A String containing the table name.
     * @return an array of IndexInfo objects with information about the indexes on a specified table.
     * @throws Exception if there is an error getting the list of indexes.
     */
    @Override
    public IndexInfo[] getIndexes(String catalogName, String schemaName, String tableName)  throws Exception
    {
        String configuredCatalogName = registry.isLowerCase() ? StringUtils.toLowerCase(catalogName) : catalogName;
        String configuredSchemaName = registry.isLowerCase() ? StringUtils.toLowerCase(schemaName) : schemaName;
        
        // Runs truncateName with maxNameLength before applying the case rule, the same order used
        // for table names throughout this class.
        String configTableName = limitName(tableName, maxNameLength);
        
        String configuredTableName = registry.isLowerCase() ? StringUtils.toLowerCase(configTableName) : configTableName;
        return super.getIndexes(configuredCatalogName, configuredSchemaName, configuredTableName);
    }

    /**
     * Returns an array of ColumnMetadata objects with information about the columns in a table.
     *
     * @param catalogName A String containing the catalog name.
     * @param schemaName A String containing the schema name.
     * @param tableName A String containing the table name.
     * @param columnName A String containing the column name.
     * @return an array of ColumnMetadata objects with information about the columns in a table.
     * @throws Exception if there is an error getting the list of columns.
     */
    @Override
    public ColumnMetadata[] getColumns(String catalogName, String schemaName, String tableName, String columnName)  throws Exception
    {
        ensureConnected();

        String configuredCatalogName = registry.isLowerCase() ? StringUtils.toLowerCase(catalogName) : catalogName;
        String configuredSchemaName = registry.isLowerCase() ? StringUtils.toLowerCase(schemaName) : schemaName;
        
        String configTableName = limitName(tableName, maxNameLength);
        
        String configuredTableName = registry.isLowerCase() ? StringUtils.toLowerCase(configTableName) : configTableName;
        
        // Must run before readColumns, because readColumn sets each column's primary-key flag by
        // comparing its name with this field. The lookup binds only the adjusted table name, not
        // the schema.
        primaryKeyColumn = findPrimaryKeyColumn(configuredTableName);
        // Cuts the name again only when the limit is positive; a limit of 0 or less leaves the
        // name whole. For example, with a limit of 30, a 35-character name keeps its first 30
        // characters.
        if (maxNameLength > 0 && configuredTableName != null && configuredTableName.length() > maxNameLength)
        {
            configuredTableName = configuredTableName.substring(0, maxNameLength);
        }
        log(StringUtils.format("Invoking getColumns({0}, {1}, {2})", new String[] {configuredCatalogName, configuredSchemaName, configuredTableName}), 2);
        // Key columns from the base getKeyColumns feed a key flag of their own, separate from the
        // primary-key flag derived from primaryKeyColumn.
        List keyColumns = getKeyColumns(configuredCatalogName, configuredSchemaName, configuredTableName);
        // The catalog is passed as null, which under the JDBC contract means the catalog does not
        // narrow the search. Only schema and table select the columns.
        ResultSetReader rsr = new ResultSetReader(connection.getMetaData().getColumns(null, configuredSchemaName, configuredTableName, null));
        ColumnMetadata[] columnArr = readColumns(rsr, keyColumns, configuredCatalogName, configuredSchemaName, configuredTableName);
        // When the dictionary has no columns under this name, whether the array is null or empty,
        // the name is tried as a synonym. getSynonymColumns resolves it and relabels the
        // referenced table's columns with the synonym's schema and name.
        if (columnArr == null || columnArr.length == 0)
        {
            columnArr = getSynonymColumns(configuredCatalogName, configuredSchemaName, configuredTableName);
        }

        return columnArr;
    }

    /**
     * Returns an array of ColumnInfo3 objects with information about the primary keys of a table.
     * 
     * @param catalogName A String containing the catalog name.
     * @param schemaName A String containing the schema name.
     * @param tableName A String containing the table name.
     * @return an array of ColumnInfo3 objects with information about the primary keys of a table.
     * @throws Exception if there is an error getting the list of primary keys.
     */
    @Override
    public ColumnInfo3[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception
    {
        String configuredCatalogName = registry.isLowerCase() ? StringUtils.toLowerCase(catalogName) : catalogName;
        String configuredSchemaName = registry.isLowerCase() ? StringUtils.toLowerCase(schemaName) : schemaName;
        
        String configTableName = limitName(tableName, maxNameLength);
        
        String configuredTableName = registry.isLowerCase() ? StringUtils.toLowerCase(configTableName) : configTableName;

        // Reads primary-key columns straight from the data dictionary. Oracle returns the unquoted
        // lower-case aliases in upper case, which is how readPrimaryKey finds KEY_SEQ, PK_NAME and
        // the rest. Rows are ordered by column name, not by key position.
        String selectQuery = "SELECT NULL AS table_cat,\n" +
        "       c.owner AS table_schem,\n" +
        "       c.table_name,\n" +
        "       c.column_name,\n" +
        "       c.position AS key_seq,\n" +
        "       c.constraint_name AS pk_name\n" +
        "FROM all_cons_columns c, all_constraints k\n" +
        "WHERE k.constraint_type = 'P'\n" +
        "  AND k.table_name = :1\n" +
        "  AND k.owner like :2 escape '/'\n" +
        "  AND k.constraint_name = c.constraint_name \n" +
        "  AND k.table_name = c.table_name \n" +
        "  AND k.owner = c.owner \n" +
        "ORDER BY column_name\n";

        EmptyList params = new EmptyList();
        params.add(new ValueFormatter2("1", configuredTableName));
        // With no schema, owner LIKE '%' matches every owner, so keys of same-named tables in all
        // visible schemas are returned. The escape '/' lets a schema value put '/' before '_' or
        // '%' to match them literally.
        params.add(new ValueFormatter2("2", (configuredSchemaName == null) ? "%" : configuredSchemaName));
        // readPrimaryKey builds each record and takes the catalog from readCatalog, not from the
        // query's NULL column.
        return readPrimaryKeys(executeQuery(selectQuery, params), configuredCatalogName, configuredSchemaName);
    }

    /**
     * Returns an array of IndexColumn objects with information about the foreign keys of a table.
     *
     * @param catalogName A String containing the catalog name.
     * @param schemaName A String containing the schema name.
     * @param tableName A String containing the table name.
     * @param keyType 2 to match the table as the primary key table, else as the foreign key table.
     * @return an array of IndexColumn objects with information about the foreign keys of a table.
     * @throws Exception if there is an error getting the list of keys.
     */
    @Override
    public IndexColumn[] getForeignKeys(String catalogName, String schemaName, String tableName, int keyType) throws Exception
    {
        String configuredCatalogName = registry.isLowerCase() ? StringUtils.toLowerCase(catalogName) : catalogName;
        String configuredSchemaName = registry.isLowerCase() ? StringUtils.toLowerCase(schemaName) : schemaName;
        
        String configTableName = limitName(tableName, maxNameLength);
        
        String configuredTableName = registry.isLowerCase() ? StringUtils.toLowerCase(configTableName) : configTableName;

        String primaryTable = null;
        String primarySchema = null;
        String foreignTable = null;
        String foreignSchema = null;
        // keyType 2 binds the table and schema to the referenced side p; any other value binds
        // them to the referencing side f. The side that is not bound stays unfiltered.
        if(keyType == 2)
        {
            primaryTable = configuredTableName;
            primarySchema = configuredSchemaName;
        }
        else
        {
            foreignTable = configuredTableName;
            foreignSchema = configuredSchemaName;
        }
        
        // Joins the constraint views twice and pairs referencing and referenced columns by
        // position. A filter is added only when its value is set, and the parameters below follow
        // the same conditions, so every placeholder has a bound value. For example, keyType 2 with
        // table ORDERS and no schema gives only p.table_name = :1 and one parameter named 1.
        // Foreign-side lookups are ordered by the referenced table, all others by the referencing
        // table. DECODE turns the delete rule and deferrability text into the numbers written
        // here.
        String selectQuery = "SELECT NULL AS pktable_cat, " +
        "      p.owner as pktable_schem, " +
        "      p.table_name as pktable_name, " +
        "      pc.column_name as pkcolumn_name, " +
        "      NULL as fktable_cat, " +
        "      f.owner as fktable_schem, " +
        "      f.table_name as fktable_name, " +
        "      fc.column_name as fkcolumn_name, " +
        "      fc.position as key_seq, " +
        "      NULL as update_rule, " +
        "      decode (f.delete_rule, 'CASCADE', 0, 'SET NULL', 2, 1) as delete_rule, " +
        "      f.constraint_name as fk_name, " +
        "      p.constraint_name as pk_name, " +
        "      decode(f.deferrable, " +
        "      'DEFERRABLE',5 " +
        "     ,'NOT DEFERRABLE',7 " +
        "     , 'DEFERRED', 6 " +
        "     ) deferrability " +
        "      FROM all_cons_columns pc, all_constraints p, " +
        "     all_cons_columns fc, all_constraints f WHERE 1 = 1" +
        ((primaryTable != null) ? "  AND p.table_name = :1" : "") +
        ((foreignTable != null) ? "  AND f.table_name = :2" : "") +
        ((primarySchema != null) ? "  AND p.owner = :3" : "") +
        ((foreignSchema != null) ? "  AND f.owner = :4" : "") +
        "  AND f.constraint_type = 'R' " +
        " AND p.owner = f.r_owner " +
        " AND p.constraint_name = f.r_constraint_name " +
        " AND p.constraint_type = 'P' " +
        " AND pc.owner = p.owner " +
        " AND pc.constraint_name = p.constraint_name " +
        " AND pc.table_name = p.table_name " + 
        " AND fc.owner = f.owner " + 
        " AND fc.constraint_name = f.constraint_name " +
        " AND fc.table_name = f.table_name " +
        " AND fc.position = pc.position" + 
        ((foreignTable == null) ? " ORDER BY fktable_schem, fktable_name, key_seq" : " ORDER BY pktable_schem, pktable_name, key_seq");

        EmptyList params = new EmptyList();
        if (primaryTable != null) {
            params.add(new ValueFormatter2("1", primaryTable));
        }

        if (foreignTable != null) {
            params.add(new ValueFormatter2("2", foreignTable));
        }

        if (primarySchema != null) {
            params.add(new ValueFormatter2("3", primarySchema));
        }

        if (foreignSchema != null) {
            params.add(new ValueFormatter2("4", foreignSchema));
        }

        // readForeignKey maps each row and replaces both catalogs with readCatalog's value.
        return readForeignKeys(executeQuery(selectQuery, params), configuredCatalogName, configuredSchemaName);
    }

    /**
     * Returns an array of ConnectionSettings4 objects with information about the stored procedures in a schema.
     *
     * @param catalogName A String containing the catalog name.
     * @param schemaName A String containing the schema name.
     * @param procName A String containing the stored procedure name.
     * @return an array of ConnectionSettings4 objects with information about the stored procedures in a schema.
     * @throws Exception if there is an error getting the list of stored procedures.
     */
    @Override
    public ConnectionSettings4[] getProcedures(String catalogName, String schemaName, String procName) throws Exception
    {
        ensureConnected();

        String configuredCatalogName = registry.isLowerCase() ? StringUtils.toLowerCase(catalogName) : catalogName;
        String configuredSchemaName = registry.isLowerCase() ? StringUtils.toLowerCase(schemaName) : schemaName;

        log(StringUtils.format("Invoking getProcedures({0}, {1})", new String[] {configuredCatalogName, configuredSchemaName}), 5);
        // The catalog is null and the name pattern is null, so every procedure in the schema is
        // read. procName is then handed to readProcedures together with the fixed catalog name
        // used everywhere in this class.
        ResultSetReader rsr = new ResultSetReader(connection.getMetaData().getProcedures(null, configuredSchemaName, null));
        return readProcedures(rsr, "CData", configuredSchemaName, procName);
    }

    /**
     * Returns an array of ProcedureColumnInfo objects with information about the columns of a stored procedure.
     *
     * @param catalogName A String containing the catalog name.
     * @param schemaName A String containing the schema name.
     * @param procedureName A String containing the stored procedure name.
     * @return an array of ProcedureColumnInfo objects with information about the columns of a stored procedure.
     * @throws Exception if there is an error getting the list of columns.
     */
    @Override
    public ProcedureColumnInfo[] getProcedureColumns(String catalogName, String schemaName, String procedureName) throws Exception
    {
        ensureConnected();

        String configuredCatalogName = registry.isLowerCase() ? StringUtils.toLowerCase(catalogName) : catalogName;
        String configuredSchemaName = registry.isLowerCase() ? StringUtils.toLowerCase(schemaName) : schemaName;
        String configuredProcedureName = registry.isLowerCase() ? StringUtils.toLowerCase(procedureName) : procedureName;

        log(StringUtils.format("Invoking getProcedureColumns({0}, {1}, {2})", new String[] {configuredCatalogName, configuredSchemaName, configuredProcedureName}), 5);
        // Both schema and procedure name are case-adjusted before the JDBC call, and the null
        // column pattern returns every parameter.
        ResultSetReader rsr = new ResultSetReader(connection.getMetaData().getProcedureColumns(null, configuredSchemaName, configuredProcedureName, null));
        return readProcedureColumns(rsr, "CData", configuredSchemaName, configuredProcedureName);
    }
    
    /**
     * Truncates a temp table before a DROP TABLE command on it, then executes the command.
     */
    @Override
    public ColumnAlterSpec executeQuery(ConnectionSession session, EmptyList parameters, int mode) throws Exception
    {
        // Only DROP statements are inspected. For DROP TABLE, truncateTable runs before the base
        // class executes the drop, but it acts only on names in tempTables, so other tables are
        // dropped without a truncate.
        if (session.getRequest().getConnection().getType() == StatementType.DROP)
        {
            DropRequest dropParams = session.getRequest().getConnection().getDropTable();
            if (dropParams != null && StringUtils.matches("TABLE", dropParams.getObjectType())) 
            {
                TableName targetTable = dropParams.getTable();
                // Emptying the table first lets a global temporary table that still holds rows in
                // this session be dropped.
                truncateTable(targetTable);
            }
        }

        return super.executeQuery(session, parameters, mode);
    }
    
    /**
     * Disables the column data type alteration before altering the table.
     */
    @Override
    public AlterTableResult alterTable(ColumnAlterSpec alterSpec, TableName target, BulkOptions options) throws Exception
    {
        // The bit changes are made on options.copy(), and only that object is passed to the base
        // class.
        BulkOptions bulkOptions = options.copy();
        
        // The bit is cleared only when action 1 and option 32 are both set. 32 is 0x20, so the
        // mask removes exactly that option: for example, options 0x23 become 0x03.
        if (bulkOptions.hasMode(1)) 
        {
        	if (bulkOptions.hasOption(32))
        	{
	            bulkOptions.flags = bulkOptions.flags & ~0x20;
	                
	            log(2, LogCategory.ALTER_TABLE.forSource(getLogName()), "The column data type alteration is disabled.", new Object[0]);  
        	}
        }
        
        return super.alterTable(alterSpec, target, bulkOptions);
    }

    /**
     * Runs a merge statement on the target table with the values from the source table.
     *
     * @param source The table with values.
     * @param target The table that is updated.
     * @param options A BulkOptions object.
     * @throws Exception if the merge operation is not supported or an error occurs while running the statement.
     */
    @Override
    public void mergeTempTable(TableName source, TableName target, BulkOptions options) throws Exception
    {
        // Fails before any metadata call when supportsMerge is false, naming the provider in the
        // message.
        if (!supportsMerge())
        {
            throw new UnsupportedFeatureException(DataAccessMessages.formatMessage("The merge operation is not supported in {0} data base.", new Object[] {getProductName()}));
        }

        // Target metadata drives the statement: every target column is merged, and the positions
        // that ColumnUtils.isKeyColumn flags under these options become the ON keys.
        ColumnMetadata[] targetColumns = getColumns(target.getCatalog(), target.getSchema(), target.getTable(), null);

        List mergeColumns = new ArrayList();
        List keyColumns = new ArrayList();

        for (int i = 0, l = targetColumns.length; i < l; i++)
        {
            ColumnMetadata column = targetColumns[i];

            String name = column.getColumnName();
            mergeColumns.add(name);

            if (ColumnUtils.isKeyColumn(column, options))
            {
                keyColumns.add(Integer.valueOf(i));
            }
        }

        // Turns the collected positions into an int array indexed like mergeColumns, which is what
        // buildMergeSql matches against.
        int[] keyIndexes = new int[keyColumns.size()];
        for (int i = 0; i < keyIndexes.length; i++)
        {
            keyIndexes[i] = ((Integer)keyColumns.get(i)).intValue();
        }

        // Names are cut to maxNameLength only for the SQL text; preWrite and postWrite receive the
        // uncut target and cut it themselves.
        TableName targetTable = limitTableName(target, maxNameLength);
        TableName sourceTable = limitTableName(source, maxNameLength);

        String mergeSQL = buildMergeSql(quoteTableName(targetTable), quoteTableName(sourceTable), mergeColumns, keyIndexes);

        // The order matters: preWrite disables the target's indexes and primary key, the MERGE
        // runs, then postWrite restores them. If the MERGE throws, postWrite still runs but the
        // source truncate does not.
        preWrite(target);

        try
        {
            execute(new ProtocolRequest(new QueryExpression(mergeSQL, null, StatementType.UNKNOWN), 1), null, 0);
        }
        finally
        {
            postWrite(target);
        }

        // Empties the source after the merge; this only happens when the source is one of the
        // names in tempTables.
        truncateTable(source);
    }

    /**
     * Syncs data to a target table from a source table.
     *
     * @param source A TableName object with information about the source table.
     * @param target A TableName object with information about the target table.
     * @param options A BulkOptions object.
     * @throws Exception if there is an error syncing data in the tables.
     */
    @Override
    public void syncHistoryTable(TableName source, TableName target, BulkOptions options) throws Exception
    {
        // Both names are normalized with normalizeIdentifier and rebuilt as new TableName objects,
        // so the join builder and the plain builder see the same spelling.
        String catalogName = normalizeName(target.getCatalog());
        String schemaName = normalizeName(target.getSchema());
        String tableName = normalizeName(target.getTable());
        target = new TableName(catalogName, schemaName, tableName);
        
        String sourceCatalogName = normalizeName(source.getCatalog());
        String sourceSchemaName = normalizeName(source.getSchema());
        String sourceTableName = normalizeName(source.getTable());
        source = new TableName(sourceCatalogName, sourceSchemaName, sourceTableName);
        
        String[] primaryKeys = options.keyColumns;

        TableName targetTable = limitTableName(target, maxNameLength);
        TableName sourceTable = limitTableName(source, maxNameLength);

        String targetTableName = quoteTableName(targetTable);
        String sourceTableNameForSql = quoteTableName(sourceTable);
        String sql = "";

        // There are three paths. With history enabled and latest-only set, the join builder runs
        // its update and then its insert, copying only the newest active source row per key. With
        // action 4, only the plain update runs. Otherwise the plain update runs and then a full
        // copy of the source.
        if(options.historyEnabled && options.latestOnly)
        {
        	// The update comes first because it closes every target row that is active and has a
        	// key in the source. The rows the insert copies arrive active, so inserting first
        	// would let the update close them at once.
        	sql = buildSyncJoinSql(target, source, primaryKeys, false);
        	execute(new ProtocolRequest(new QueryExpression(sql, null, StatementType.UNKNOWN), 1), null, 0);
        	
        	sql = buildSyncJoinSql(target, source, primaryKeys, true);
	        execute(new ProtocolRequest(new QueryExpression(sql, null, StatementType.UNKNOWN), 1), null, 0);
        }
        else if (options.hasMode(4))
        {
            sql = buildSyncSql(targetTableName, sourceTableNameForSql, primaryKeys, false);
            execute(new ProtocolRequest(new QueryExpression(sql, null, StatementType.UNKNOWN), 1), null, 0);
        }
        else
        {
            sql = buildSyncSql(targetTableName, sourceTableNameForSql, primaryKeys, false);
            execute(new ProtocolRequest(new QueryExpression(sql, null, StatementType.UNKNOWN), 1), null, 0);

            sql = buildSyncSql(targetTableName, sourceTableNameForSql, primaryKeys, true);
            execute(new ProtocolRequest(new QueryExpression(sql, null, StatementType.UNKNOWN), 1), null, 0);
        }
    }

    /**
     * insertBool chooses a plain copy or the closing update. The copy is INSERT INTO target SELECT
     * * FROM source, so both tables need the same columns in the same order.
     */
    protected String buildSyncSql(String targetTableName, String sourceTableName, String[] primaryKeys, boolean insertBool) throws Exception
    {
        String sql = "";
        if(insertBool)
        {
            sql = "INSERT INTO " + targetTableName + " SELECT * FROM " + sourceTableName;
        }
        else
        {
            StringBuilder sqlSb = new StringBuilder();
        	
			// For keys [ID], target T and source S, the update reads UPDATE T SET <active> = 0,
			// <end> = ( SELECT <start> FROM S WHERE S.ID = T.ID) WHERE T.<active> = 1 AND T.ID = (
			// SELECT ID FROM S WHERE S.ID = T.ID), where the angle names stand for the sync
			// columns in the string. Both subqueries are scalar, so the source must hold at most
			// one row per key. Key names are appended unquoted.
			sqlSb.append("UPDATE ").append(targetTableName).append(" SET ").append(quoteIdentifier("_cdatasync_active")).append(" = 0, ").append(quoteIdentifier("_cdatasync_end")).append(" = ( SELECT ").append(quoteIdentifier("_cdatasync_start")).append(" FROM ").append(sourceTableName).append(" WHERE ");
			for (int i = 0; i < primaryKeys.length; i++) 
			{
				if (i != 0)
					sqlSb.append(" AND ");
				sqlSb.append(sourceTableName).append(".").append(primaryKeys[i]).append(" = ").append(targetTableName).append(".").append(primaryKeys[i]);
			}
			sqlSb.append(") WHERE ").append(targetTableName).append(".").append(quoteIdentifier("_cdatasync_active")).append(" = 1 AND ");
			for (int i = 0; i < primaryKeys.length; i++) 
			{
				if (i != 0)
					sqlSb.append(" AND ");
				sqlSb.append(targetTableName).append(".").append(primaryKeys[i]).append(" = ( SELECT ").append(primaryKeys[i]).append(" FROM ").append(sourceTableName).append(" WHERE ").append(sourceTableName).append(".").append(primaryKeys[i]).append(" = ").append(targetTableName).append(".").append(primaryKeys[i]).append(")");
			}            
            
            sql = sqlSb.toString(); 
        }
        return sql;
    }
    
    /**
     * Used when only the latest version per key is wanted. Unlike buildSyncSql, it quotes every
     * identifier and tolerates several source rows per key.
     */
    protected String buildSyncJoinSql(TableName target, TableName source, String[] primaryKeys, boolean insertBool) throws Exception
    {
    	TableName targetTable = target;
        TableName sourceTable = source;
    	
        // The column list comes from the target table's metadata, so every one of those columns
        // must also exist in the source for the SELECT to work.
        ColumnMetadata[] sourceCols = getColumns(targetTable.getCatalog(), targetTable.getSchema(), targetTable.getTable(), null);
        String targetTableName = quoteTableName(limitTableName(targetTable, maxNameLength));
        String sourceTableNameForSql = quoteTableName(limitTableName(sourceTable, maxNameLength));

        StringBuilder sqlStringBuilder = new StringBuilder();
        
        // The insert reads INSERT INTO target (c1, c2) SELECT "A".c1, "A".c2 FROM source "A" INNER
        // JOIN (SELECT keys, max(start) AS "T" FROM source GROUP BY keys) "B" ON matching keys
        // WHERE "A".start = "B"."T" AND "A".active = 1. Each key contributes the row with its
        // greatest start value; two rows tied on that value are both copied.
        if(insertBool)
        {
            // Insert
            sqlStringBuilder
            .append("INSERT INTO ")
            .append(targetTableName)
            .append(" (");
            // Writes a comma after every column except the last, which gets the closing
            // parenthesis of the column list instead.
            for(int i = 0; i < sourceCols.length; i++)
            {
                sqlStringBuilder.append(quoteIdentifier(sourceCols[i].getColumnName()));
                if (i != sourceCols.length - 1)
                {
                    sqlStringBuilder.append(", ");
                }
                else
                {
                    sqlStringBuilder.append(")");
                }
            }
            sqlStringBuilder.append(" SELECT ");
            for(int i = 0; i < sourceCols.length; i++)
            {
                sqlStringBuilder.append("\"A\".");
                sqlStringBuilder.append(quoteIdentifier(sourceCols[i].getColumnName()));
                if (i != sourceCols.length - 1)
                {
                    sqlStringBuilder.append(", ");
                }
            }
            sqlStringBuilder.append(" FROM ").append(sourceTableNameForSql).append(" \"A\" ");
            
            sqlStringBuilder.append("INNER JOIN (SELECT ");            
            for(int i = 0; i < primaryKeys.length; i++)
            {
            	if (i != 0)
            		sqlStringBuilder.append(", ");
                sqlStringBuilder.append(quoteIdentifier(primaryKeys[i]));
            }
            // Subquery B yields one row per key, with that key's newest sync start value exposed
            // as "T".
            sqlStringBuilder.append(", max(").append(quoteIdentifier("_cdatasync_start")).append(") AS \"T\" FROM ").append(sourceTableNameForSql).append(" GROUP BY ");
            for(int i = 0; i < primaryKeys.length; i++)
            {
            	if (i != 0)
            		sqlStringBuilder.append(", ");
                sqlStringBuilder.append(quoteIdentifier(primaryKeys[i]));
            }
            sqlStringBuilder.append(") ").append("\"B\" ");

            sqlStringBuilder.append("ON ");            
            for(int i = 0; i < primaryKeys.length; i++)
            {
            	if (i != 0)
            		sqlStringBuilder.append(" AND ");
            	sqlStringBuilder.append("\"A\".").append(quoteIdentifier(primaryKeys[i])).append(" = \"B\".").append(quoteIdentifier(primaryKeys[i]));
            }
            // A source row is copied only if it is that newest version and is still marked active.
            sqlStringBuilder.append(" WHERE \"A\".").append(quoteIdentifier("_cdatasync_start")).append(" = \"B\".\"T\" AND \"A\".").append(quoteIdentifier("_cdatasync_active")).append(" = 1");
        }
        else
        {
        	// UPDATE TARGET 
			sqlStringBuilder.append("UPDATE ").append(targetTableName).append(" SET ").append(targetTableName).append(".").append(quoteIdentifier("_cdatasync_active")).append(" = 0, ").append(targetTableName).append(".").append(quoteIdentifier("_cdatasync_end")).append(" = ( SELECT max(").append(quoteIdentifier("_cdatasync_start")).append(") FROM ").append(sourceTableNameForSql).append(" WHERE ");
			// The end column takes the greatest start value among the source rows with the same
			// key, so several versions per key collapse into one scalar. SELECT DISTINCT in the
			// WHERE part does the same for the key lookup.
			for (int i = 0; i < primaryKeys.length; i++) 
			{
				if (i != 0)
					sqlStringBuilder.append(" AND ");
				sqlStringBuilder.append(sourceTableNameForSql).append(".").append(quoteIdentifier(primaryKeys[i])).append(" = ").append(targetTableName).append(".").append(quoteIdentifier(primaryKeys[i]));
			}
			sqlStringBuilder.append(") WHERE ").append(targetTableName).append(".").append(quoteIdentifier("_cdatasync_active")).append(" = 1 AND ");
			for (int i = 0; i < primaryKeys.length; i++) 
			{
				if (i != 0)
					sqlStringBuilder.append(" AND ");
				sqlStringBuilder.append(targetTableName).append(".").append(quoteIdentifier(primaryKeys[i])).append(" = ( SELECT DISTINCT ").append(quoteIdentifier(primaryKeys[i])).append(" FROM ").append(sourceTableNameForSql).append(" WHERE ").append(sourceTableNameForSql).append(".").append(quoteIdentifier(primaryKeys[i])).append(" = ").append(targetTableName).append(".").append(quoteIdentifier(primaryKeys[i])).append(")");
			}
        }
        
        return sqlStringBuilder.toString();
    }

    /**
     * Drops the table if it exists.
     *
     * @param table A TableName object with information about the table.
     * @param allowReplacing not used by this adapter.
     * @throws Exception if there is an error dropping the table.
     */
    @Override
    public void resetTable(TableName table, boolean allowReplacing) throws Exception
    {
        // A missing table is not an error here, because dropTable ignores only the
        // table-does-not-exist code. Any other error from the truncate or the drop is raised to
        // the caller.
        dropTable(table);
    }

    @Override
    public String getTempTableKeyword(boolean flag) throws Exception
    {
        // No extra clause is added to table definitions, whatever the flag.
        return "";
    }

    /**
     * Build a query for deleted row.
     *
     * @param table A TableName with information about the target table.
     * @param flagColumn  A String containing the column name flagging a deletion.
     * @param deletedTableName A String containing the deleted table name.
     * @param keyColumns the primary keys of the table.
     * @return  a string of query with deleted column flag set.
     * @throws Exception if there is an error building the query.
     */
    @Override
    public String buildMarkDeletedSql(TableName table, String flagColumn, String deletedTableName, ArrayList<String> keyColumns) throws Exception
    {
        String columnName = flagColumn;

        String targetTableName = quoteTableName(table);
        StringBuilder sb = new StringBuilder();

        // Updates through an inline join view. For example, table T, flag DEL, deleted table D and
        // keys [ID] give UPDATE (SELECT T.DEL FROM T, D DR WHERE T.ID = DR.ID) SET DEL = 1, with T
        // written as formatTableName renders it. Oracle allows this only when each target row
        // joins at most one DR row, which the unique key index built by create_deleted_table
        // ensures for its table.
        sb.append("UPDATE (SELECT ");
        sb.append(targetTableName).append(".").append(columnName).append(" FROM ").append(targetTableName).append(", ").append(deletedTableName).append(" DR WHERE ");

        // Key and flag names are appended without quoting, so they must already be spelled as the
        // database stores them.
        for(int i = 0; i < keyColumns.size(); i++)
        {
            String key = keyColumns.get(i);
            if(i > 0)
            {
                sb.append(" AND ");
            }

            sb.append(targetTableName).append(".").append(key).append(" = DR.").append(key);
        }

        sb.append(")");
        sb.append(" SET ").append(columnName).append(" = 1");

        return sb.toString();
    }

    /**
     * Creates a work table for deleted rows with a unique index on the key columns.
     *
     * @param table A TableName object with information about the source table.
     * @param columnName A string of the deleted column name.
     * @param keyColumns the primary key columns.
     * @throws Exception if there is an error creating the table.
     * @return the work table.
     */
    @Override
    public TableName createTempDeleteTable(TableName table, String columnName, ArrayList<String> keyColumns) throws Exception
    {
        // The work table name is this prefix plus buildUniqueName over the source's catalog,
        // schema and table. The work table is placed in the source's catalog and schema.
        String areaName = "t_temp_delete_";
        String tempTableNameForSql = areaName + buildUniqueName(table.getCatalog(), table.getSchema(), table.getTable());

        TableName targetTable = new TableName(table.getCatalog(), table.getSchema(), tempTableNameForSql);
        // Drops any leftover table of that name first; resetTable tolerates a table that does not
        // exist.
        resetTable(targetTable, true);

        // The table must exist before the index statement below can run on it.
        createTable(targetTable, columnName, null, true);

        StringBuilder indexsb = new StringBuilder();
        // The unique index over the key columns is what makes the join update in
        // build_deleted_update_query acceptable to Oracle. Key names are written unquoted and
        // joined by commas.
        indexsb.append("CREATE UNIQUE INDEX temp_index ON ").append(quoteTableName(targetTable)).append("(");
        for(int i = 0; i < keyColumns.size(); i++)
        {
            String key = keyColumns.get(i);
            if(i > 0)
            {
                indexsb.append(",");
            }

            indexsb.append(key);
        }
        indexsb.append(")");
        execute(new ProtocolRequest(new QueryExpression(indexsb.toString(), null, StatementType.UNKNOWN), 1), null, 0);

        return targetTable;
    }

    /**
     * Re-enables the primary keys and indexes that were disabled by preWrite.
     */
    @Override
    public void postWrite(TableName table) throws Exception
    {
        // Cuts the name as preWrite does, so the comparisons against tempTables and the entries in
        // indexes use the same spelling that preWrite recorded.
        TableName targetTable = limitTableName(table, maxNameLength);

        // Skips the temp tables made by createTempTable, matching preWrite, which disabled nothing
        // on them.
        if(tempTables != null && tempTables.contains(targetTable.getTable()) && tempTableCreated)
        {
            log(5, "Ignore PostWrite when the '{0}' table is the temp table. ", new Object[] { targetTable.getTable() });
            return;
        }

        try 
	    {
	        String query = "";
	        // Walks backwards because matching entries are removed inside the loop; walking
	        // forwards would skip the entry that slides into a removed slot.
	        for(int index = indexes.size() - 1; index >= 0; index--) 
	        {
	            NameTriple nt = indexes.get(index);
	              
	            if(StringUtils.equalsIgnoreCase(nt.ownerName, targetTable.getTable())) 
	            {
	            	// An entry of type P had its primary-key constraint disabled and is enabled
	            	// again. Every other entry, including indexes that back no constraint, was
	            	// marked unusable and is rebuilt.
	            	if(StringUtils.equalsIgnoreCase("P", nt.fieldName))
	            	{
	            		log(5, "Enable the '{0}' primary key. ", new Object[] { nt.objectName });
	            		query = "ALTER TABLE " + quoteTableName(targetTable) + " ENABLE CONSTRAINT " + nt.objectName;
	            	}
	            	else
	            	{
	            		log(5, "Enable the '{0}' index.", new Object[] { nt.objectName });
	            		query = "ALTER INDEX " + nt.objectName + " REBUILD";
	            	}
	
	                execute(new ProtocolRequest(new QueryExpression(query, null, StatementType.UNKNOWN), 1), null, 0);
	                
	                // An entry is removed only after its statement succeeds. An exception ends the
	                // loop, leaves the remaining entries in indexes and is logged and thrown.
	                indexes.remove(index);
	            }
	        }
	    } 
	    catch (Exception e) 
	    {     
	    	log(1, "Invoking postWrite is failed, ERROR: {0}", new Object[] { StringUtils.getMessage(e) });
	    	throw e;
	    }
    }

    /**
     * Disables the primary keys and indexes of the table before writing to it.
     */
    @Override
    public void preWrite(TableName table)
    {
        TableName targetTable = limitTableName(table, maxNameLength);

        if(tempTables != null && tempTables.contains(targetTable.getTable()) && tempTableCreated)
        {
            log(5, "Ignore PreWrite when the '{0}' table is the temp table. ", new Object[] { targetTable.getTable() });
            return;
        }
        
        // Any failure in this block is logged and swallowed, so the write goes ahead even when the
        // indexes could not be disabled.
        try 
        {
            StringBuilder sb = new StringBuilder();
            EmptyList params = new EmptyList();
            // Filters by owner when a schema is given and by table when a name is given, joined
            // with AND when both are present. For example, schema APP and table ORDERS give
            // i.TABLE_OWNER=:TABLE_OWNER AND i.TABLE_NAME=:TABLE_NAME with both values bound.
            if (!StringUtils.isNullOrEmpty(targetTable.getSchema())) 
            {
                sb.append(" i.TABLE_OWNER=:TABLE_OWNER");
                params.add(new ValueFormatter2("TABLE_OWNER", targetTable.getSchema()));
            }

            if ((!StringUtils.isNullOrEmpty(targetTable.getTable())) && (sb.length() > 0)) 
            {
                sb.append(" AND ");
                sb.append(" i.TABLE_NAME=:TABLE_NAME");
                params.add(new ValueFormatter2("TABLE_NAME", targetTable.getTable()));
            }
            else if ((!StringUtils.isNullOrEmpty(targetTable.getTable())) && (sb.length() == 0)) 
            {
                sb.append(" i.TABLE_NAME=:TABLE_NAME");
                params.add(new ValueFormatter2("TABLE_NAME", targetTable.getTable()));
            }

            // The left join keeps indexes that back no constraint, and those read back an empty
            // constraint type. Constraint types come from USER_CONSTRAINTS, so only constraints
            // owned by the connected user are matched.
            sb.insert(0, "SELECT i.INDEX_NAME, c.CONSTRAINT_TYPE FROM ALL_INDEXES i LEFT JOIN USER_CONSTRAINTS c ON i.INDEX_NAME=c.CONSTRAINT_NAME AND i.TABLE_OWNER=c.OWNER WHERE ");

            ResultSetReader rsr = null;
            try 
            {
                rsr = executeQuery(sb.toString(), params);
                while (rsr.next()) 
                {
                    // Tags each entry with the table name, not the index owner; postWrite uses
                    // that tag to find the entry.
                    NameTriple triple = new NameTriple();
                    triple.ownerName = targetTable.getTable();
                    triple.objectName = rsr.getString("INDEX_NAME", "");
                    triple.fieldName = rsr.getString("CONSTRAINT_TYPE", "");
                    indexes.add(triple);
                }
            }
            finally
            {
                // Closes the reader in finally so it is released even when reading a row throws.
                if (rsr != null) {
                    rsr.close();
                }
            }

            String query = "";
            // Acts on every entry in indexes tagged with this table, not only the rows just read.
            for(int index = 0; index < indexes.size(); index++) 
	        {
	            NameTriple nt = indexes.get(index);
	              
	            if(StringUtils.equalsIgnoreCase(nt.ownerName, targetTable.getTable())) 
	            {
	            	if(StringUtils.equalsIgnoreCase("P", nt.fieldName))
	            	{
	            		log(5, "Disable the '{0}' primary key. ", new Object[] { nt.objectName });
	            		// For a P entry the primary-key constraint is disabled; every other index
	            		// is marked UNUSABLE, which postWrite later undoes with REBUILD.
	            		query = "ALTER TABLE " + quoteTableName(targetTable) + " DISABLE CONSTRAINT " + nt.objectName;
	            	}
	            	else
	            	{
	            		log(5, "Disable the '{0}' index.", new Object[] { nt.objectName });
	            		query = "ALTER INDEX " + nt.objectName + " UNUSABLE";
	            	}
	
	                execute(new ProtocolRequest(new QueryExpression(query, null, StatementType.UNKNOWN), 1), null, 0);
	            }
	        }
        } 
        catch (Exception e)
        {
            log(1, "Invoking preWrite is failed. ERROR: {0}", new Object[] { StringUtils.getMessage(e) });
        }
    }
    
    /**
     * Creates a temporary table based on a source table.
     *
     * @param sourceTable A TableName object with information about the source table.
     * @param targetTable A TableName object with the name of the temp table.
     * @param allowUpdates whether to drop an existing temp table before creating the new one.
     * @param options A BulkOptions object.
     * @return A TableName object with information about the temp table.
     * @throws Exception if there is an error creating the table.
     */
    @Override
    public TableName createTempTable(TableName sourceTable, TableName targetTable, boolean allowUpdates, BulkOptions options) throws Exception
    {
        // Source and target table names are resolved with IdentifierHelper, cut to maxNameLength and,
        // when the registry stores lower case, lowercased. The schema is resolved and
        // case-adjusted but not cut.
        String configTableName = limitName(IdentifierHelper.normalize(sourceTable.getTable(), registry), maxNameLength);
        String configuredUnqualifiedTableName = registry.isLowerCase() ? StringUtils.toLowerCase(configTableName) : configTableName;
        String configSchema = IdentifierHelper.normalize(sourceTable.getSchema(), registry);
        String configuredUnqualifiedSchema = registry.isLowerCase() ? StringUtils.toLowerCase(configSchema) : configSchema;
        
        String configTargetTable = limitName(IdentifierHelper.normalize(targetTable.getTable(), registry), maxNameLength);
        String targetTableName = registry.isLowerCase() ? StringUtils.toLowerCase(configTargetTable) : configTargetTable;
        
        // The temp table takes the source schema, no catalog, and the adjusted target name, which
        // is passed twice to the four-argument TableName.
        TableName tempTable = new TableName(null, configuredUnqualifiedSchema, targetTableName, targetTableName);

        // With allowUpdates set, any existing table of that name is dropped before creation.
        if (allowUpdates)
        {
        	dropTable(tempTable);
        }

        try
        {
            // Reads the columns of the source table. Finding none throws, and the catch below
            // rewraps that error with the temp table's full name.
            ColumnMetadata[] columnArr = getColumns(sourceTable.getCatalog(), sourceTable.getSchema(), configuredUnqualifiedTableName, null);

            if (columnArr == null || columnArr.length < 1) {
                throw new Exception("Lack of the column information.");
            }

            // ColumnUtils.createTable receives this adapter, the source column list and the GLOBAL
            // TEMPORARY and PRESERVE options.
            ColumnUtils.createTable(this, tempTable, columnArr, "GLOBAL TEMPORARY", "PRESERVE", options);

            // Set only after the create returns, so a failed create leaves the flag unchanged.
            tempTableCreated = true;
        }
        catch (Exception ex) {
            throw DataAccessMessages.createException(getProductName(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[] {
                (tempTable == null) ? "" : tempTable.getFullName(), 
                StringUtils.getMessage(ex) });
        }

        // The name is recorded only on success, because any failure has already thrown from the
        // catch above.
        if (tempTables == null) {
            tempTables = new ArrayList<String>();
        }

        tempTables.add(tempTable.getTable());

        return tempTable;
    }
    
    @Override
    public String toSql(JoinQueryExpression join) throws Exception
    {
        // Wraps the join as a statement and lets the row converter rewrite it in place when there
        // is one. It is then rendered with the registry, adding ROWNUM paging when the statement
        // has a limit.
        QueryExpression statement = new QueryExpression(join);

        RowConverter converter = createRowConverter();
        if (converter != null)
        {
            converter.rewrite(statement);
        }

        FunctionNameHandler expressionContext = new FunctionNameHandler();
        expressionContext.setRegistry(registry);

        return buildPagedQuery(statement, registry, expressionContext);
    }

    /**
     * Returns an array of TableInfo objects for tables/views/synonyms in a catalog/schema.
     *
     * @param catalogName A String containing the catalog name.
     * @param schemaName A String containing the schema name.
     * @param includeFilterColumns whether the information should contain filter columns.
     * @return an array of TableInfo objects for tables/views/synonyms in a catalog/schema.
     * @throws Exception if there is an error getting the table/view/synonym data.
     */
    @Override
    protected TableInfo[] getTables(String catalogName, String schemaName, boolean includeFilterColumns) throws Exception
    {
        String configuredCatalogName = registry.isLowerCase() ? StringUtils.toLowerCase(catalogName) : catalogName;
        String configuredSchemaName = registry.isLowerCase() ? StringUtils.toLowerCase(schemaName) : schemaName;

        TableInfo[] tables = null;
        TableInfo[] tableInfos = super.getTables(configuredCatalogName, configuredSchemaName, includeFilterColumns);
        // Synonyms are listed for the same schema with no name filter.
        TableInfo[] synonymInfos = getSynonyms2(configuredCatalogName, configuredSchemaName, null);
        // Base tables come first and synonyms after. When either list is null or empty, the other
        // is returned alone. getSynonyms2 never returns null, so an empty base result always
        // yields an array, possibly an empty one.
        if (tableInfos == null || tableInfos.length <= 0)
        {
            tables = synonymInfos;
        }
        else if (synonymInfos == null || synonymInfos.length <= 0)
        {
            tables = tableInfos;
        }
        else
        {
            ArrayList list = new ArrayList();
            for (TableInfo info : tableInfos)
            {
                list.add(info);
            }
            for (TableInfo info : synonymInfos)
            {
                list.add(info);
            }
            tables = (TableInfo[])list.toArray(new TableInfo[list.size()]);
        }

        return tables;
    }

    /**
     * Initializes the connection; when the flag is set, also applies the name size limit and the session settings.
     *
     * @param isReconnect passed on to the base class; enables the Oracle specific setup.
     * @throws Exception if there is an error initializing the connection.
     */
    @Override
    protected void initialize(boolean isReconnect) throws Exception
    {
        super.initialize(isReconnect);

        // The base initialization always runs first; everything below runs only when isReconnect
        // is true.
        if (isReconnect)
        {
            // The cap defaults to 30 characters and rises to 128 when the server's major version
            // is 12 or higher.
            int defaultNameSize = 30; // maximum column and table name size
            int connectionVersion = getServerVersion().major;
            if (connectionVersion >= 12)
            {
                defaultNameSize = 128;
            }

            // The tablenamemaxsize property can lower the cap but never raise it; -1 or a value
            // above the default is reset to the default. For example, on a version 19 server, 200
            // becomes 128 while 60 stays 60.
            maxNameLength = StringUtils.parseInt(getProperty("tablenamemaxsize"), defaultNameSize);
            if (maxNameLength > defaultNameSize || maxNameLength == -1)
            {
                maxNameLength = defaultNameSize;
            }

            // Switches the session to character length semantics, so a VARCHAR2(n) created
            // afterwards holds n characters rather than n bytes.
            String queryNLS_LENGTH = "ALTER SESSION SET NLS_LENGTH_SEMANTICS = 'CHAR'";
            QueryExpression command = new QueryExpression(queryNLS_LENGTH, null, StatementType.ALTERTABLE);
            execute(new ProtocolRequest(command, 1), new EmptyList(), 0);
        }     
    }

    /**
     * Returns the data source/provider name.
     *
     * @return the data source/provider name.
     */
    @Override
    public String getProductName()
    {
        return "Oracle";
    }

    /**
     * Returns a connection.
     *
     * @param catalogName A String containing the catalog name.
     * @param username A String containing the username to connect with.
     * @param extraConnectionProperties additional connection properties.
     * @return a connection created from the connection string given to the constructor.
     * @throws Exception if there is an error opening the connection.
     */
    @Override
    protected ConnectionBase2 createDriver(String catalogName, String username, HashMap<String, String> extraConnectionProperties) throws Exception
    {
    	// The connection always comes from the constructor's URL, not from buildConnectionUrl,
    	// whatever arguments are passed.
    	return ConnectionBase2.create(connectionString);
    }

    /**
     * Returns the implementation of RowConverter specific for Oracle.
     *
     * @return the implementation of RowConverter specific for Oracle.
     */
    @Override
    protected RowConverter createRowConverter()
    {
        // Builds a new rewriter on every call with the current maxNameLength, so it picks up a
        // limit changed by a later initialize.
        return new SqlExpressionRewriter(this, maxNameLength, false, true);
    }

    @Override
    protected String getCatalogName(ResultSetReader rsr) throws Exception
    {
        // Ignores the row and returns the fixed catalog name that getCatalogs reports; the two
        // methods below do the same for tables and procedures.
        return "CData";
    }

    @Override
    protected String readTableCatalog(ResultSetReader rsr) throws Exception
    {
        return "CData";
    }

    @Override
    protected String readProcedureCatalog(ResultSetReader rsr) throws Exception
    {
        return "CData";
    }

    @Override
    protected String buildConnectionUrl(HashMap<String, String> connectionProperties) throws Exception
    {
        // Builds the thin URL in order: the prefix, then the user and '/password' when present,
        // then either the datasource text or '@' followed by a descriptor built from server,
        // protocol, port and a service name or SID.
        StringBuffer connectionString = new StringBuffer();
        connectionString.append("jdbc:oracle:thin:");

        // Create the user name and password part of the connection string.
        String userName = connectionProperties.get("user");
        // user takes precedence; userid is read only when user is missing or empty.
        if (userName == null || userName.length() <= 0)
        {
            userName = connectionProperties.get("userid");
        }

        if (userName != null && userName.length() > 0)
        {
            connectionString.append(userName);
        }

        String password = connectionProperties.get("password");
        if (password != null && password.length() > 0)
        {
            connectionString.append("/").append(password);
        }

        // Now create the server part of the connection string.
        String dataSource = connectionProperties.get("datasource");
        // A non-empty datasource skips all server checks and is appended as Data Source=...;.
        // Without it, server, protocol and port are required, and an empty value throws before any
        // connection is attempted.
        if (dataSource != null && dataSource.length() > 0)
        {
            connectionString.append("Data Source=").append(dataSource).append(";");
        }
        else
        {
            String server = connectionProperties.get("server");
            if (server == null || server.length() <= 0)
            {
                throw new ConnectorException2("Oracle", "To connect please provide a value for host.");
            }

            String protocol = connectionProperties.get("protocol");
            if (protocol == null || protocol.length() <= 0)
            {
                throw new ConnectorException2("Oracle", "To connect please provide a value for protocol.");
            }

            String port = connectionProperties.get("port");
            if (port == null || port.length() <= 0)
            {
                throw new ConnectorException2("Oracle", "To connect please provide a value for port.");
            }

            String serviceName = connectionProperties.get("servicename");
            String sid = connectionProperties.get("sid");
            // At least one of servicename and sid must be set; when both are set, servicename is
            // used and sid is ignored.
            if ((serviceName == null || serviceName.length() <= 0) && (sid == null || sid.length() <= 0))
            {
                throw new ConnectorException2("Oracle", "To connect please provide a value for ServiceName or SID.");
            }

            // For example, protocol TCP, server dbhost, port 1521 and sid ORCL give
            // @(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=dbhost)(PORT=1521))(CONNECT_DATA=(SID=ORCL))).
            String descTemplate = "(DESCRIPTION=(ADDRESS=(PROTOCOL={0})(HOST={1})(PORT={2}))(CONNECT_DATA=({3})))";
            String serviceNameString = "";
            if (serviceName != null && serviceName.length() > 0)
            {
                serviceNameString = "SERVICE_NAME=" + serviceName;
            }
            else
            {
                serviceNameString = "SID=" + sid;
            }
            
            connectionString.append("@");
            connectionString.append(StringUtils.format(descTemplate, new String[]{ protocol, server, port, serviceNameString }));
        }

        String integratedSecurity = connectionProperties.get("integratedsecurity");
        if (integratedSecurity != null && integratedSecurity.length() >= 0 && StringUtils.parseBoolean(integratedSecurity, false)) {}

        return connectionString.toString();
    }

    @Override
    protected ColumnMetadata readColumn(ResultSetReader columnReader, List<String> keyColumns, String catalog, String schema, String table) throws Exception
    {
        // Missing catalog, schema or table values fall back to the arguments. A missing DATA_TYPE
        // becomes -99 before translation, and a missing COLUMN_SIZE becomes 2000.
        String catalogMD = columnReader.getString("TABLE_CAT", catalog);
        String schemaMD = columnReader.getString("TABLE_SCHEM", schema);
        String tableMD = columnReader.getString("TABLE_NAME", table);
        String columnMD = columnReader.getString("COLUMN_NAME");
        int columnType = columnReader.getInt("DATA_TYPE", -99);
        int dataType = mapColumnType(columnType);
        int precisionMD = columnReader.getInt("COLUMN_SIZE", 2000);

        // CLOB
        if (columnType == Types.CLOB) {
            // Replaces the size reported by the driver with Integer.MAX_VALUE, and the display
            // size below is derived from that value.
            precisionMD = Integer.MAX_VALUE;
        }

        // The type name is looked up from the driver's raw code, while the system type name comes
        // from the translated code; a DATE column therefore uses 91 for one and 93 for the other.
        String typeName = getSearchable(columnType, "");
        // Attributes are stored as alternating name and value entries: SystemDataType followed by
        // its value, then isSearchable followed by the type name.
        List dbTypeAttributes = new ArrayList();
        dbTypeAttributes.add("SystemDataType");
        dbTypeAttributes.add(getTypeName(dataType));
        dbTypeAttributes.add("isSearchable");
        dbTypeAttributes.add(typeName);

        // isKey compares the column name with primaryKeyColumn, which getColumns set, while
        // keyColumns.contains supplies the separate key-column flag.
        boolean isgenerated = StringUtils.parseBoolean(columnReader.getString("IS_GENERATEDCOLUMN"), false);
        Boolean isKey = StringUtils.equalsIgnoreCase(columnMD, primaryKeyColumn);
        
        // Nullability parses IS_NULLABLE with parseBoolean and uses NULLABLE == 1 as the default
        // value.
        return new ColumnMetadata(columnReader.getInt("ORDINAL_POSITION"), catalogMD, schemaMD, tableMD, columnMD, dataType, 0, precisionMD, JdbcTypeUtils.getBufferLength(dataType, precisionMD), columnReader.getInt("DECIMAL_DIGITS"), 

        isgenerated, true, false, StringUtils.parseBoolean(columnReader.getString("IS_NULLABLE"), columnReader.getInt("NULLABLE") == 1), columnReader.getBoolean("ISREADONLY"), 

        keyColumns.contains(columnMD), isKey.booleanValue(), columnReader.getString("REMARKS"), null, dbTypeAttributes);
    }

    /* Gets the first primary key column of a table. */
    private String findPrimaryKeyColumn(String tableName) throws Exception
    {
        // Matches on table name alone, across all owners, and keeps only the first row. Rows are
        // sorted by position, so for a composite key this is the lowest-positioned column. Returns
        // null when no primary key is found.
        String identityColumn = null;
        String query = "SELECT cols.column_name, cols.position\n" +
        "FROM all_constraints cons, all_cons_columns cols\n" +
        "WHERE cols.table_name = :1\n" +
        "AND cons.constraint_type = 'P'\n" +
        "AND cons.constraint_name = cols.constraint_name\n" +
        "AND cons.owner = cols.owner\n" +
        "ORDER BY cols.table_name, cols.position";
        EmptyList params = new EmptyList();
        params.add(new ValueFormatter2("1", tableName));
        ResultSetReader columnReader = null;
        try {
            columnReader = executeQuery(query, params);
            if (columnReader.next()) {
                identityColumn = columnReader.getString("column_name");
            }
        } catch (Exception ex) {
            // Any failure is rethrown wrapped under the GetIdentityColumn label, and the finally
            // block still closes the reader.
            throw new ConnectorException2("GetIdentityColumn", ExceptionUtil.getMessage(ex), ex);
        } finally {
            if (columnReader != null) {
                columnReader.close();
            }
        }
        return identityColumn;
    }

    @Override
    protected int mapColumnType(int type)
    {
        // Driver code 91 (java.sql.Types.DATE) is reported as 93 (TIMESTAMP) because an Oracle
        // DATE also stores a time of day. Every other code uses the base mapping.
        if (type == Types.DATE) {
            return Types.TIMESTAMP;
        }

        return super.mapColumnType(type);
    }

    @Override
    protected int toNativeType(int type)
    {
        int retType = type;

        // Code 16 (java.sql.Types.BOOLEAN) is sent as 4 (INTEGER). This pairs with convertValue
        // writing booleans as 1 and 0, and with the NUMBER column listed for 16 in getDataTypes.
        switch (type) {
        case Types.BOOLEAN:
            retType = Types.INTEGER;
            break;
        default:
            retType = type;
        }

        return retType;
    }

    @Override
    public Object convertValue(Object value, int type, int data) throws Exception
    {
        // A string bound to a timestamp column is parsed with DateValue and sent as a timestamp; a
        // value of any other class goes to the base conversion.
        if (type == Types.TIMESTAMP) {
            if ((value instanceof String)) {
                DateValue dateValue = DateValue.parse((String)value);
                return dateValue.toTimestamp();
            }
        }
        else if (type == Types.BOOLEAN) {
            // true becomes 1 and false becomes 0; non-Boolean values of this code go to the base
            // conversion.
            if ((value instanceof Boolean)) {
                if (((Boolean)value).booleanValue()) {
                    return Integer.valueOf(1);
                } else {
                    return Integer.valueOf(0);
                }
            }
        }
        else if (type == ColumnTypeMapper.UUID) {
            // Values of code 66647 are sent as their string form, matching the VARCHAR2(36) entry
            // for that code in getDataTypes.
            return value.toString();
        }

        return super.convertValue(value, type, data);
    }

    @Override
    protected Object readValue(ResultSet rs, int columnIndex, int columnType) throws Exception
    {
        Object retObj = null;
        if (columnType == Types.TIMESTAMP)
        {
            // A timestamp column is read again through this method, with the inherited
            // timestampType in place of 93; every other code goes to the base reader.
            retObj = readValue(rs, columnIndex, timestampType);

        }
        else
        {
            try
            {
                retObj = super.readValue(rs, columnIndex, columnType);
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }
        return retObj;
    }
    
    @Override
    public FunctionRegistry getRegistry() throws Exception
    {
    	FunctionRegistry dqConnectorValues = super.getRegistry();

        // Identifier case comes from connection properties: storeslowercaseidentifiers defaults to
        // false and storesuppercaseidentifiers to true. With neither property set, the metadata
        // methods above leave names unchanged.
        boolean containsLowerCase = StringUtils.parseBoolean(getProperty("storeslowercaseidentifiers"), false);
        dqConnectorValues.setStoresLowerCase(containsLowerCase);
        boolean containsUpperCase = StringUtils.parseBoolean(getProperty("storesuppercaseidentifiers"), true);
        dqConnectorValues.setStoresUpperCase(containsUpperCase);

        return dqConnectorValues;
    }
    
    @Override
    protected DialectBase createSchemaSyncer()
    {
    	// The dialect is the inner ColumnSizeMatcher, built with this adapter and the adapter's
    	// own logger.
    	return new ColumnSizeMatcher(this, config.getConnection());
    }
    
    class ColumnSizeMatcher extends TableSchemaSyncer {
	  	public ColumnSizeMatcher(BaseJdbcDriver baseDriver, ConnectionLogger logger)  {
		  	super(baseDriver, logger, 1);
	  	}
	  	
	  	@Override
	  	protected int checkSizeChange(ColumnMetadata existingCol, ColumnMetadata newCol, int p)  {
		  	// VARCHAR or CHAR columns longer than 255 are not resized
		  	if(newCol.getPrecision() == 12 || newCol.getPrecision() == 1)
		  	{
		  		// For other type codes, or lengths up to 255, the base class decides. For example,
		  		// a VARCHAR of length 300 returns 0 here, while one of length 200 goes to the base
		  		// check.
		  		if (newCol.getMaxLength() > 255) {
		  			return 0;
		  		}
		  	}
		  	return super.checkSizeChange(existingCol, newCol, p);
	  	} 
    }

    @Override
    protected String buildMaxQuery(String columnName, String catalog, String schema, String table) throws Exception
    {
        TableName targetTable = new TableName(catalog, schema, table);
        // For example, column Id on a table formatted as APP.ORDERS gives SELECT MAX("Id") AS "Id"
        // FROM APP.ORDERS. When the registry stores lower case, the formatted table text and the
        // column are both lowercased first. The column is quoted, so its case must match the
        // stored name exactly.
        String selectQuery = quoteTableName(targetTable);

        String configuredCatalogName = registry.isLowerCase() ? StringUtils.toLowerCase(selectQuery) : selectQuery;
        String configuredColumnName = registry.isLowerCase() ? StringUtils.toLowerCase(columnName) : columnName;

        selectQuery = StringUtils.format("SELECT MAX(\"{0}\") AS \"{1}\" FROM {2}", new String[] {configuredColumnName, configuredColumnName, configuredCatalogName});
        return selectQuery;
    }
    
    @Override
    protected Vector getTypeInfo()
    {
        // Lists the Oracle type declared for each generic type code; entries whose createParams is
        // length carry a {0} placeholder in createFormat. Code 12 has two entries (VARCHAR2 up to
        // 4000 and CLOB without a limit), code 1 has two (CHAR up to 255 and VARCHAR2 without a
        // limit), and most numeric codes map to NUMBER.
        Vector types = new Vector();

        TypeInfo typeInfo = new TypeInfo();
        typeInfo.typeName = "VARCHAR2";
        typeInfo.dataType = Types.VARCHAR;
        typeInfo.precision = 4000;
        typeInfo.createFormat = "VARCHAR2({0})";
        typeInfo.createParams = "length";
        typeInfo.localTypeName = "VARCHAR";
        typeInfo.fixedSize = false;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "CLOB";
        typeInfo.dataType = Types.VARCHAR;
        typeInfo.precision = Integer.MAX_VALUE;
        typeInfo.createFormat = "CLOB";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "VARCHAR";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "CHAR";
        typeInfo.dataType = Types.CHAR;
        typeInfo.precision = 255;
        typeInfo.createFormat = "CHAR({0})";
        typeInfo.createParams = "length";
        typeInfo.localTypeName = "CHAR";
        typeInfo.fixedSize = false;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "VARCHAR2";
        typeInfo.nativeType = Types.VARCHAR;
        typeInfo.dataType = Types.CHAR;
        typeInfo.precision = Integer.MAX_VALUE;
        typeInfo.createFormat = "VARCHAR2({0})";
        typeInfo.createParams = "length";
        typeInfo.localTypeName = "CHAR";
        typeInfo.fixedSize = false;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);
        
        // Code 16 is stored as NUMBER, consistent with booleans being written as 1 and 0.
        typeInfo = new TypeInfo();
        typeInfo.typeName = "NUMBER";
        typeInfo.nativeType = Types.DECIMAL;
        typeInfo.dataType = Types.BOOLEAN;
        typeInfo.precision = 38;
        typeInfo.createFormat = "NUMBER";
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
        typeInfo.precision = Integer.MAX_VALUE;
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
        typeInfo.precision = Integer.MAX_VALUE;
        typeInfo.createFormat = "BLOB";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "VARBINARY";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "NUMBER";
        typeInfo.dataType = Types.BIGINT;
        typeInfo.precision = 38;
        typeInfo.createFormat = "NUMBER";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "BIGINT";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "NUMBER";
        typeInfo.dataType = Types.INTEGER;
        typeInfo.precision = 38;
        typeInfo.createFormat = "NUMBER";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "INTEGER";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "NUMBER";
        typeInfo.dataType = Types.SMALLINT;
        typeInfo.precision = 38;
        typeInfo.createFormat = "NUMBER";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "SMALLINT";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "NUMBER";
        typeInfo.dataType = Types.FLOAT;
        typeInfo.precision = 38;
        typeInfo.createFormat = "NUMBER";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "FLOAT";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "NUMBER";
        typeInfo.dataType = Types.DOUBLE;
        typeInfo.precision = 38;
        typeInfo.createFormat = "NUMBER";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "DOUBLE";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "NUMBER";
        typeInfo.dataType = Types.DECIMAL;
        typeInfo.precision = 38;
        typeInfo.createFormat = "NUMBER";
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
        typeInfo.precision = 7;
        typeInfo.createFormat = "DATE";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "DATE";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        // Code 92 is also created as TIMESTAMP, so time-only values get a full timestamp column.
        typeInfo = new TypeInfo();
        typeInfo.typeName = "TIMESTAMP";
        typeInfo.dataType = Types.TIME;
        typeInfo.precision = 11;
        typeInfo.createFormat = "TIMESTAMP";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "TIME";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        typeInfo = new TypeInfo();
        typeInfo.typeName = "TIMESTAMP";
        typeInfo.dataType = Types.TIMESTAMP;
        typeInfo.precision = 11;
        typeInfo.createFormat = "TIMESTAMP";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "TIMESTAMP";
        typeInfo.fixedSize = true;
        typeInfo.searchable = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        types.add(typeInfo);

        // Code 66647 is declared as VARCHAR2(36), and this is the only entry marked not
        // searchable.
        typeInfo = new TypeInfo();
        typeInfo.typeName = "VARCHAR2(36)";
        typeInfo.dataType = ColumnTypeMapper.UUID;
        typeInfo.precision = 36;
        typeInfo.createFormat = "VARCHAR2({0})";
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
	public Integer[] mapColumnIndexes(ColumnMetadata[] s, ColumnMetadata[] t, BulkOptions options) throws Exception
    {
		// Servers whose major version is above 11 use the base ordering; the reordering below
		// applies only to version 11 and earlier.
		if(getServerVersion().major > 11)
		{
			return super.mapColumnIndexes(s, t, options);
		}

        // The result has one slot per target column and holds target positions; any slots left
        // over are filled with -1.
        Integer[] columnIndexes = new Integer[t.length];

        Vector bigVector = new Vector();
        Vector smallVector = new Vector();
        boolean remLongColumn = options.hasMode(4);

        for (int i = 0; i < t.length; ++i){
            ColumnMetadata metaCol = t[i];
            // Looks up each target column by name in s, honoring options.ignoreCase; a column not
            // found in s is left out entirely. The type tested below is the one from s, but the
            // position recorded is the target's.
            int indexOfTableCol = ColumnUtils.indexOfColumn(s, metaCol.getColumnName(), options.caseSensitive);

            if (indexOfTableCol != -1){ // if found
                ColumnMetadata tableCol = s[indexOfTableCol];

                boolean addColumn = true;
                // With action 4, the column named in excludedColumn is dropped.
                if (remLongColumn && options.excludedColumn != null && StringUtils.equalsIgnoreCase(options.excludedColumn, metaCol.getColumnName())) {
                    addColumn = false;
                }

                if (addColumn) {
                    // VARCHAR or CHAR columns longer than 4000 and BINARY columns come last
                    if (tableCol.getPrecision() == 12 || tableCol.getPrecision() == 1) {
                        if (tableCol.getMaxLength() > 4000) {
                            bigVector.add(Integer.valueOf(i));
                            continue;
                        } 
                    } else if ((tableCol.getPrecision() == -2)) {
                        bigVector.add(Integer.valueOf(i));
                        continue;
                    }
                    smallVector.add(Integer.valueOf(i));
                }
            }
        }

        int colIdx = 0;
        // For example, target columns [ID integer, BODY varchar of 10000, NAME varchar of 50], all
        // found in s, give small [0, 2] and big [1], so the result is [0, 2, 1]. With action 4 the
        // result is [0, 2, -1].
        for (int i = 0; i < smallVector.size(); i++) {
            columnIndexes[colIdx] = ((Integer)smallVector.get(i)).intValue();
            colIdx++;
        }
        
        // Action 4 also drops every long text or binary column, not just the excluded one.
        if (!options.hasMode(4)) {
            for (int i = 0; i < bigVector.size(); i++) {
                columnIndexes[colIdx] = ((Integer)bigVector.get(i)).intValue();
                colIdx++;
            }
        }

        for (int i = colIdx; i < columnIndexes.length; i++)
            columnIndexes[i] = -1;

        return columnIndexes;
    }
	
	@Override
	protected Hashtable getConnectionProperties(String connectionString) throws Exception
	{
		// validateUrl runs first with the accepted prefixes. Only the text after the first '@' is
		// parsed, so a URL without '@', or one ending in '@', yields an empty table.
		stripUrlPrefix(connectionString, UpperCaseAdapter.urlPrefixes);

		Hashtable connectionProperties = new Hashtable();
		int atIndex = connectionString.indexOf('@');
		if (atIndex != -1 && atIndex + 1 < connectionString.length())
		{
			// For example, ...@dbhost:1521:ORCL gives server dbhost, port 1521 and sid ORCL, while
			// ...@dbhost:1521/orclpdb gives port 1521 and sid orclpdb, the part after the slash.
			String[] hostPortSID = StringUtils.split(connectionString.substring(atIndex + 1), true, ":");

			int length = hostPortSID.length;
			if (length >= 1){
				connectionProperties.put("server", hostPortSID[0]);
			}
		
			if (length >= 2){
				int slashIndex = hostPortSID[1].indexOf("/");
				if (slashIndex == -1){
					connectionProperties.put("port", hostPortSID[1]);
				}
				else{
					String port = hostPortSID[1].substring(0, slashIndex);
					String sid = "";
					// A trailing slash, as in dbhost:1521/, stores an empty sid.
					if (slashIndex + 1 < hostPortSID[1].length())
						sid = hostPortSID[1].substring(slashIndex + 1);
					connectionProperties.put("port", port);
					connectionProperties.put("sid", sid);
				}
			}

			if (length >= 3)
			{
				// A third segment becomes the sid only when the slash form has not already set
				// one; any further segments are ignored.
				if (!connectionProperties.containsKey("sid"))
					connectionProperties.put("sid", hostPortSID[2]);
			}
		}

		return connectionProperties;
	}
	
	@Override
	protected ColumnInfo3 readPrimaryKey(ResultSetReader reader, String catalog, String schema) throws Exception
	{
		// Reads the upper-case labels Oracle returns for the lower-case aliases in getPrimaryKeys'
		// query; the catalog comes from readCatalog, not TABLE_CAT.
		int keySeq = reader.getInt("KEY_SEQ");
		String keyName = reader.getString("PK_NAME");
		String tableCat = getCatalogName(reader);
		String tableSch = reader.getString("TABLE_SCHEM");
		String tableName = reader.getString("TABLE_NAME");
		String columnName = reader.getString("COLUMN_NAME");
		return new ColumnInfo3(keySeq, keyName, tableCat, tableSch, tableName, columnName, null);
	}

	@Override
	protected IndexColumn readForeignKey(ResultSetReader reader, String catalog, String schema) throws Exception
	{
		// Reads the aliases produced by getForeignKeys' query, with both catalogs replaced by
		// readCatalog's value.
		int columnSequence = reader.getInt("KEY_SEQ");
		String primaryKeyCatalog = getCatalogName(reader);
		String primaryKeySchema = reader.getString("PKTABLE_SCHEM");
		String primaryKeyTableName = reader.getString("PKTABLE_NAME");
		String primaryKeyColumnName = reader.getString("PKCOLUMN_NAME");
		String foreignKeyCatalog = getCatalogName(reader);
		String foreignKeySchema = reader.getString("FKTABLE_SCHEM");
		String foreignKeyTableName = reader.getString("FKTABLE_NAME");
		String foreignKeyColumnName = reader.getString("FKCOLUMN_NAME");
		String primaryKeyName = reader.getString("PK_NAME");
		String foreignKeyName = reader.getString("FK_NAME");
		int constraintDeferrability = reader.getInt("DEFERRABILITY");
		return new IndexColumn(columnSequence, primaryKeyCatalog, primaryKeySchema, primaryKeyTableName, primaryKeyColumnName, foreignKeyCatalog, foreignKeySchema, 
            foreignKeyTableName, foreignKeyColumnName, primaryKeyName, foreignKeyName, constraintDeferrability, null);
	}
	
	private void dropTable(TableName table) throws Exception
	{
		// Runs one anonymous PL/SQL block that truncates and then drops the table, with the
		// formatted name placed inside the quoted dynamic SQL. Once either statement fails, the
		// drop is skipped, and any SQLCODE other than -942 is raised again. Truncating first lets
		// a global temporary table that holds rows in this session be dropped.
		String tableName = quoteTableName(table);

		// ORA-00942 (table does not exist) is ignored
		String query = StringUtils.format("BEGIN\n" +
		"  EXECUTE IMMEDIATE 'TRUNCATE TABLE {0}'; " +
		" EXECUTE IMMEDIATE 'DROP TABLE {0}';\n"+
		"  EXCEPTION\n"+
		"  WHEN OTHERS THEN\n"+
		"  IF SQLCODE != -942 THEN\n"+
		"    RAISE;\n"+
		"  END IF;\n"+
		"END;", new String[] {tableName});

		QueryExpression command = new QueryExpression(query, null, StatementType.UNKNOWN);
		execute(new ProtocolRequest(command, 1), new EmptyList(), 0);
	}
	
	private void truncateTable(TableName table) throws Exception
	{
		// Checks tempTables with the uncut table name, while the statement uses the cut one; names
		// not in tempTables are left untouched. Errors are logged and not thrown, so a failed
		// truncate never stops the caller.
		TableName targetTable = limitTableName(table, maxNameLength);
		String targetTableName = quoteTableName(targetTable);

		if(tempTables != null && tempTables.contains(table.getTable()))
        {
        	String query = "";
            try 
            {
            	query = "TRUNCATE TABLE " + targetTableName;    
                execute(new ProtocolRequest(new QueryExpression(query, null, StatementType.UNKNOWN), 1), null, 0);
            }
	        catch (Exception e) 
	        {     
	            log(1, "Truncating table is failed, ERROR: {0}", new String[] { StringUtils.getMessage(e) });
	        } 
        }
	}
	
	private String buildMergeSql(String targetTxt, String sourceTxt, List mergeColumns, int[] keyColumns) throws Exception
    {
        // Walks the columns once and fills four lists: the insert list and the VALUES list get
        // every column, the ON condition gets the key columns, and the UPDATE SET list gets the
        // rest. keyColumns holds positions in mergeColumns.
        StringBuilder onSb = new StringBuilder();
        StringBuilder updateSb = new StringBuilder();
        StringBuilder insertSb = new StringBuilder();
        StringBuilder valuesSb = new StringBuilder();

        for(int column = 0; column < mergeColumns.size(); column++)
		{
            String columnName = (String)mergeColumns.get(column);

            if (insertSb.length() > 0) {
                insertSb.append(",");
            }

            insertSb.append(quoteIdentifier(columnName));

            boolean isKey = false;

            for(int x = 0; x < keyColumns.length; x++)
            {
            	if(keyColumns[x] == column)
                {
                    isKey = true;
                    if(onSb.length() > 0)
                    {
                        onSb.append(" AND ");
                    }

                    onSb.append("A.").append(quoteIdentifier(columnName)).append("=B.").append(quoteIdentifier(columnName));

                    break;
                }
            }

            if(!isKey)
            {
                if(updateSb.length() > 0)
                {
                    updateSb.append(",");
                }

                updateSb.append("A.").append(quoteIdentifier(columnName)).append("=B.").append(quoteIdentifier(columnName));
            }

            if(valuesSb.length() > 0)
            {
                valuesSb.append(",");
            }

            valuesSb.append("B.").append(quoteIdentifier(columnName));
        }

        return "MERGE /*+ APPEND */ INTO " + targetTxt + " A USING " + sourceTxt + " B ON (" + onSb.toString() + ")" +
        (updateSb.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + updateSb.toString() : "") +
        " WHEN NOT MATCHED THEN INSERT (" + insertSb.toString() + ") VALUES (" + valuesSb.toString() + ")";
    }
	
	// Wraps the query in a ROWNUM filter when it has a limit or an offset.
	private String buildPagedQuery(QueryExpression statement, FunctionRegistry connector, ValueResolver resolver) throws Exception
    {
        // Wraps the query only when there is a limit node with a positive limit or offset. ROWNUM
        // numbers the rows of the inner query as they come out, so the inner ordering carries
        // through.
        QueryExpressionNode limitNode = statement.getSelect();

        DatabaseProvider databaseProvider = DatabaseProvider.create(resolver);
        databaseProvider.setFunctionRegistry(connector);

        if (limitNode != null)
        {
            // The inner query is written without its LIMIT and OFFSET: the ROWNUM filter pages it.
            QueryExpressionNode inner = (QueryExpressionNode) limitNode.clone();
            inner.setLimit(null);
            inner.setOffset(null);
            String formatterStr = "SELECT * FROM ( SELECT \"SQL\".*, ROWNUM \"ROW_NUMBER\" FROM ({0}) \"SQL\" ) WHERE \"ROW_NUMBER\" {1}";
            String rowNumberClause = "";
            if (limitNode.getLimit() > 0 && limitNode.getOffset() > 0)
            {
                // With both set, this keeps the rows after the offset up to offset plus limit. For
                // example, limit 10 and offset 20 give ROW_NUMBER > 20 and ROW_NUMBER <= 30, which
                // are rows 21 to 30.
                rowNumberClause = "> " + limitNode.getOffset() + " and \"ROW_NUMBER\" <= " + (limitNode.getLimit() + limitNode.getOffset());
                return StringUtils.format(formatterStr, new String[] {databaseProvider.formatQuery(inner), rowNumberClause});
            }
            else if (limitNode.getLimit() > 0 || limitNode.getOffset() > 0)
            {
                if (limitNode.getOffset() > 0)
                {
                    // With only an offset, for example 5, every row after the fifth is kept.
                    rowNumberClause = "> " + limitNode.getOffset();
                    return StringUtils.format(formatterStr, new String[] {databaseProvider.formatQuery(inner), rowNumberClause});
                }
                else if (limitNode.getLimit() > 0)
                {
                    // With only a limit, for example 10, the first ten rows are kept.
                    rowNumberClause = "<= " + limitNode.getLimit();
                }

                return StringUtils.format(formatterStr, new String[] {databaseProvider.formatQuery(inner), rowNumberClause});
            }
        }

        // With no limit node, or one whose limit and offset are both zero or less, the plain SQL
        // is returned.
        return databaseProvider.formatQuery(statement.getStatement());
    }
	
	private TableInfo[] getSynonyms2(String catalogName, String schemaName, String synonymToFind) throws Exception
    {
        ensureConnected();

        String configuredSchemaName = registry.isLowerCase() ? StringUtils.toLowerCase(schemaName) : schemaName;
        // A synonym name is cut to maxNameLength and case-adjusted before use; the catalog is only
        // logged.
        if (!StringUtils.isNullOrEmpty(synonymToFind))
        {
        	String configTableName = limitName(synonymToFind, maxNameLength);
            synonymToFind = registry.isLowerCase() ? StringUtils.toLowerCase(configTableName) : configTableName;
        }

        log(StringUtils.format("Invoking getSynonyms({0}, {1})", new String[] {catalogName, configuredSchemaName}), 5);

        EmptyList params = new EmptyList();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ALL_SYNONYMS");
        // Filters by owner and name when both are given, otherwise by whichever one is present,
        // otherwise returns every synonym visible in ALL_SYNONYMS.
        if (!StringUtils.isNullOrEmpty(synonymToFind) && !StringUtils.isNullOrEmpty(configuredSchemaName))
        {
            sb.append(" WHERE OWNER = :OWNER AND SYNONYM_NAME = :SYNONYM_NAME");
            params.add(new ValueFormatter2("OWNER", configuredSchemaName));
            params.add(new ValueFormatter2("SYNONYM_NAME", synonymToFind));
        }
        else if (!StringUtils.isNullOrEmpty(configuredSchemaName))
        {
            sb.append(" WHERE OWNER = :OWNER");
            params.add(new ValueFormatter2("OWNER", configuredSchemaName));
        }
        else if (!StringUtils.isNullOrEmpty(synonymToFind))
        {
            sb.append(" WHERE SYNONYM_NAME = :SYNONYM_NAME");
            params.add(new ValueFormatter2("SYNONYM_NAME", synonymToFind));
        }

        ResultSetReader rsr = executeQuery(sb.toString(), params);
        ArrayList tableList = new ArrayList();
        try
        {
        while (rsr.next())
        {
            String synonymName = rsr.getString("SYNONYM_NAME");
            String synonymSchema = rsr.getString("OWNER");
            String tableName = rsr.getString("TABLE_NAME");
            String tableSchema = rsr.getString("TABLE_OWNER");
            // Rows with a null TABLE_OWNER are skipped. Kept rows are reported with type TABLE and
            // carry the referenced name and owner as the SynonymTableName and SynonymTableSchema
            // attributes, which getSynonymColumns reads back.
            if (tableSchema != null)
            {
                List dbTypeAttributes = new ArrayList(4);
                dbTypeAttributes.add("SynonymTableName");
                dbTypeAttributes.add(tableName);
                dbTypeAttributes.add("SynonymTableSchema");
                dbTypeAttributes.add(tableSchema);
                TableInfo syn = new TableInfo(getCatalogName(rsr), synonymSchema, synonymName, "TABLE", null, null, false, dbTypeAttributes);
                tableList.add(syn);
            }
        }
        }
        finally
        {
            rsr.close();
        }
        return (TableInfo[])tableList.toArray(new TableInfo[tableList.size()]);
    }
	
	private ColumnMetadata[] getSynonymColumns(String catalogName, String schemaName, String tableName) throws Exception
    {
        ensureConnected();

        String configuredCatalogName = registry.isLowerCase() ? StringUtils.toLowerCase(catalogName) : catalogName;
        String configuredSchemaName = registry.isLowerCase() ? StringUtils.toLowerCase(schemaName) : schemaName;
        
        String configTableName = limitName(tableName, maxNameLength);
        String configuredTableName = registry.isLowerCase() ? StringUtils.toLowerCase(configTableName) : configTableName;
        ColumnMetadata[] columnArr = null;
        TableInfo ti = null;

        // Without a table name, or when no synonym matches, the result is an empty array rather
        // than null.
        if (!StringUtils.isNullOrEmpty(configuredTableName))
        {
            TableInfo[] tiArr = getSynonyms2(configuredCatalogName, configuredSchemaName, configuredTableName);
            if (tiArr != null && tiArr.length > 0) {
                // Only the first matching synonym is used.
                ti = tiArr[0];
            }
        }

        if (ti != null)
        {
            String synonymName = ti.getAttribute("SynonymTableName");
            // Fetches the referenced table's columns through getColumns, which also resets
            // primaryKeyColumn to that table's key. If the referenced name has no columns either,
            // it repeats the synonym fallback for that name.
            columnArr = getColumns(null, ti.getAttribute("SynonymTableSchema"), synonymName, null);
        }

        ArrayList columnList = new ArrayList();
        if (columnArr != null && columnArr.length > 0)
        {
            for (int i = 0; i < columnArr.length; i++)
            {
                ColumnMetadata col = columnArr[i];
                // Rebuilds each column with the synonym's schema and name in place of the
                // referenced table's, keeping its other properties.
                col = ColumnMetadata.copyWith(col, col.getOrdinal(), col.getCatalogName(), configuredSchemaName, configuredTableName, col.getAlias(), col.getColumnName(), col.getRemarks(), col.getPrecision(), 0, col.getDisplayWidth(), col.getMaxLength(), col.getColumnType(), col.isReadOnly(), col.isSearchable(), col.isSigned(), col.isCaseSensitive(), col.isAutoIncrement(), col.isCurrency(), col.isNullable(), col.getFormat(), col.getHint());
                columnList.add(col);
            }
        }

        return (ColumnMetadata[])columnList.toArray(new ColumnMetadata[columnList.size()]);
    }
	
	public static boolean isOracleDriver(String url) {
		// Returns false for null or empty text; otherwise returns true when the text contains any
		// of the listed markers, ignoring case.
		if (StringUtils.isNullOrEmpty(url))
            return false;
        return (StringUtils.containsIgnoreCase(url, "oracle database")) || (StringUtils.containsIgnoreCase(url, "oracle.jdbc.OracleDriver"))  || (StringUtils.containsIgnoreCase(url, "oracle.jdbc.OracleDriver"))  || (StringUtils.containsIgnoreCase(url, "oracle.jdbc.driver.OracleDriver")) || (StringUtils.equalsIgnoreCase(url, "oracle.jdbc.OracleDriver"));
	}
}
