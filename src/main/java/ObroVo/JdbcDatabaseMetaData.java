package ObroVo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The java.sql.DatabaseMetaData of a connection. The catalogs, schemas, tables, columns, keys,
 * indexes and procedures come from the connection's system tables (sys_catalogs, sys_schemas,
 * sys_tables, sys_tablecolumns, sys_primarykeys, sys_foreignkeys, sys_indexes, sys_procedures,
 * sys_procedureparameters, sys_tabletypes): a name without wildcards is passed to the system
 * table as a parameter, and the JDBC patterns (% and _, escaped with \) are matched on the rows,
 * without regard to case. The rows are returned under the column names that JDBC gives them.
 * Kinds of metadata that the source does not have come back as empty results.
 */
public class JdbcDatabaseMetaData implements DatabaseMetaData {
    private final Connection2 connection;

    public JdbcDatabaseMetaData(Connection2 connection) {
        this.connection = connection;
    }

    // ---- the source and the driver ----

    @Override
    public Connection getConnection() throws SQLException {
        return (Connection) this.connection;
    }

    @Override
    public String getURL() throws SQLException {
        return this.connection.getURL();
    }

    @Override
    public String getUserName() throws SQLException {
        return this.connection.getDataConnection().getUser();
    }

    @Override
    public String getDatabaseProductName() throws SQLException {
        return ProductInfo.getValue("Datasource");
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException {
        return ProductInfo.getValue("Version");
    }

    @Override
    public String getDriverName() throws SQLException {
        return ProductInfo.productName;
    }

    @Override
    public String getDriverVersion() throws SQLException {
        return ProductInfo.getValue("Version");
    }

    @Override
    public int getDriverMajorVersion() {
        return versionPart(0);
    }

    @Override
    public int getDriverMinorVersion() {
        return versionPart(1);
    }

    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        return versionPart(0);
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException {
        return versionPart(1);
    }

    private static int versionPart(int index) {
        String[] parts = ProductInfo.getValue("Version").split("\\.");
        return index < parts.length ? StringUtils.toInt(parts[index], 0) : 0;
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException {
        return 4;
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException {
        return 2;
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return this.connection.isReadOnly();
    }

    // ---- SQL of the engine ----

    @Override
    public String getIdentifierQuoteString() throws SQLException {
        return "\"";
    }

    @Override
    public String getSQLKeywords() throws SQLException {
        return "CACHE,CHECKCACHE,GETDELETED,REPLICATE,SHOW";
    }

    @Override
    public String getNumericFunctions() throws SQLException {
        return "LOG,LOG10,MOD,PI,RADIANS,RAND,SIGN,SQRT,SQUARE,TAN,TRUNC,TRUNCATE";
    }

    @Override
    public String getStringFunctions() throws SQLException {
        return "ASCII,CHAR_LENGTH,FORMAT,HEX,INDEXOF,JSON_COUNT,JSON_EXTRACT,JSON_SUM,LOCATE,LOWER,LTRIM,MASK,NCHAR,OCTET_LENGTH,PATINDEX,POSITION,QUOTENAME,REPLACE,REPLICATE,REVERSE,RIGHT,RTRIM,SPLIT,STARTSWITH,STR,STUFF,SUBSTRING,TRIM,UNICODE,UPPER";
    }

    @Override
    public String getSystemFunctions() throws SQLException {
        return "EXPR,GREATEST,ISNULL,NULLIF";
    }

    @Override
    public String getTimeDateFunctions() throws SQLException {
        return "CURRENT_DATE,CURRENT_TIMESTAMP,DATE_TRUNC2,DAYNAME,EXTRACT,FDMONTH,FDWEEK,LAST_WEEK,LDMONTH,LDWEEK,MONTH,MONTHNAME,NOW,SECOND,STRTODATE,SYSDATETIME,SYSUTCDATETIME,TIMEFROMPARTS,TO_DAYS,UTC_DATE,UTC_TIME,UTC_TIMESTAMP,WEEK,YEAR";
    }

    @Override
    public String getSearchStringEscape() throws SQLException {
        return "\\";
    }

    @Override
    public String getExtraNameCharacters() throws SQLException {
        return "";
    }

    @Override
    public String getSchemaTerm() throws SQLException {
        return "schema";
    }

    @Override
    public String getProcedureTerm() throws SQLException {
        return "procedure";
    }

    @Override
    public String getCatalogTerm() throws SQLException {
        return "catalog";
    }

    @Override
    public String getCatalogSeparator() throws SQLException {
        return ".";
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException {
        return true;
    }

    @Override
    public int getDefaultTransactionIsolation() throws SQLException {
        return Connection.TRANSACTION_NONE;
    }

    @Override
    public boolean supportsTransactions() throws SQLException {
        return this.connection.getDataConnection().getBool(ProviderOption.SupportTransaction, false);
    }

    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        return level == Connection.TRANSACTION_NONE || supportsTransactions();
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return supportsTransactions();
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return false;
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        return false;
    }

    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        return true;
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        return true;
    }

    @Override
    public boolean nullsAreSortedHigh() throws SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException {
        return true;
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException {
        return false;
    }

    @Override
    public boolean usesLocalFiles() throws SQLException {
        return false;
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        return true;
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsConvert() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return false;
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsGroupBy() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsUnion() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsUnionAll() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return true;
    }

    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxConnections() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxIndexLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxRowSize() throws SQLException {
        return 0;
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return false;
    }

    @Override
    public int getMaxStatementLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxStatements() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxTableNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxUserNameLength() throws SQLException {
        return 0;
    }

    @Override
    public boolean supportsResultSetType(int type) throws SQLException {
        return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean updatesAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean deletesAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean insertsAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSavepoints() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public int getSQLStateType() throws SQLException {
        return DatabaseMetaData.sqlStateSQL;
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }

    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return false;
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }

    // ---- metadata from the system tables ----

    @Override
    public ResultSet getCatalogs() throws SQLException {
        Vector rows = new Vector();
        for (Row r : read("SELECT CatalogName FROM sys_catalogs", null, null)) {
            rows.add(row(r.text("CatalogName")));
        }
        return result(columns("TABLE_CAT"), rows);
    }

    @Override
    public ResultSet getSchemas() throws SQLException {
        return getSchemas(null, null);
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        Vector rows = new Vector();
        for (Row r : read("SELECT CatalogName, SchemaName FROM sys_schemas", "CatalogName", catalog)) {
            if (matches(r.text("SchemaName"), schemaPattern)) {
                rows.add(row(r.text("SchemaName"), r.text("CatalogName")));
            }
        }
        return result(columns("TABLE_SCHEM", "TABLE_CATALOG"), rows);
    }

    @Override
    public ResultSet getTableTypes() throws SQLException {
        Vector rows = new Vector();
        for (Row r : read("SELECT TableType FROM sys_tabletypes", null, null)) {
            rows.add(row(r.text("TableType")));
        }
        return result(columns("TABLE_TYPE"), rows);
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        Vector rows = new Vector();
        for (Row r : read("SELECT CatalogName, SchemaName, TableName, TableType, Description FROM sys_tables", "TableName", tableNamePattern)) {
            if (inTable(r, catalog, schemaPattern, tableNamePattern) && hasType(r.text("TableType"), types)) {
                rows.add(row(r.text("CatalogName"), r.text("SchemaName"), r.text("TableName"), r.text("TableType"), r.text("Description"),
                        null, null, null, null, null));
            }
        }
        return result(columns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME",
                "SELF_REFERENCING_COL_NAME", "REF_GENERATION"), rows);
    }

    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        Vector rows = new Vector();
        for (Row r : read("SELECT * FROM sys_tablecolumns", "TableName", tableNamePattern)) {
            if (!inTable(r, catalog, schemaPattern, tableNamePattern) || !matches(r.text("ColumnName"), columnNamePattern)) {
                continue;
            }
            int dataType = r.integer("DataType");
            boolean nullable = r.flag("IsNullable");
            boolean numeric = ColumnTypeMapper.isIntegerType(dataType) || ColumnTypeMapper.isDecimalType(dataType)
                    || dataType == Types.FLOAT || dataType == Types.DOUBLE || dataType == Types.REAL;
            Integer size = numeric && r.has("NumericPrecision") ? r.integer("NumericPrecision") : r.integer("Length");
            boolean text = dataType == Types.VARCHAR || dataType == Types.CHAR || dataType == Types.LONGVARCHAR
                    || dataType == Types.NVARCHAR || dataType == Types.NCHAR || dataType == Types.LONGNVARCHAR;
            rows.add(row(r.text("CatalogName"), r.text("SchemaName"), r.text("TableName"), r.text("ColumnName"),
                    dataType, r.text("DataTypeName"), size, null, r.integer("NumericScale"), numeric ? 10 : null,
                    nullable ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls, r.text("Description"), null,
                    dataType, null, text ? r.integer("Length") : null, r.integer("Ordinal") + 1, nullable ? "YES" : "NO",
                    null, null, null, null, r.flag("IsAutoIncrement") ? "YES" : "NO", r.flag("IsGeneratedColumn") ? "YES" : "NO"));
        }
        return result(columns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE:int", "TYPE_NAME", "COLUMN_SIZE:int",
                "BUFFER_LENGTH:int", "DECIMAL_DIGITS:int", "NUM_PREC_RADIX:int", "NULLABLE:int", "REMARKS", "COLUMN_DEF",
                "SQL_DATA_TYPE:int", "SQL_DATETIME_SUB:int", "CHAR_OCTET_LENGTH:int", "ORDINAL_POSITION:int", "IS_NULLABLE",
                "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE:smallint", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN"), rows);
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        Vector rows = new Vector();
        for (Row r : read("SELECT * FROM sys_primarykeys", "TableName", escape(table))) {
            if (inTable(r, catalog, escape(schema), escape(table))) {
                rows.add(row(r.text("CatalogName"), r.text("SchemaName"), r.text("TableName"), r.text("ColumnName"),
                        (short) r.integer("KeySeq").intValue(), r.text("KeyName")));
            }
        }
        return result(columns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ:smallint", "PK_NAME"), rows);
    }

    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return foreignKeys(null, null, null, catalog, schema, table);
    }

    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return foreignKeys(catalog, schema, table, null, null, null);
    }

    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog,
            String foreignSchema, String foreignTable) throws SQLException {
        return foreignKeys(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
    }

    // The foreign keys that point from the foreign table to the parent table; a null table is any.
    private ResultSet foreignKeys(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog,
            String foreignSchema, String foreignTable) throws SQLException {
        Vector rows = new Vector();
        for (Row r : read("SELECT * FROM sys_foreignkeys", "TableName", escape(foreignTable))) {
            if (foreignTable != null && !inTable(r, foreignCatalog, escape(foreignSchema), escape(foreignTable))) {
                continue;
            }
            if (parentTable != null && !(matchesCatalog(r.text("ReferencedCatalogName"), parentCatalog)
                    && matches(r.text("ReferencedSchemaName"), escape(parentSchema))
                    && matches(r.text("ReferencedTableName"), escape(parentTable)))) {
                continue;
            }
            rows.add(row(r.text("ReferencedCatalogName"), r.text("ReferencedSchemaName"), r.text("ReferencedTableName"),
                    r.text("ReferencedColumnName"), r.text("CatalogName"), r.text("SchemaName"), r.text("TableName"), r.text("ColumnName"),
                    (short) r.integer("KeySeq").intValue(), (short) DatabaseMetaData.importedKeyNoAction,
                    (short) DatabaseMetaData.importedKeyNoAction, r.text("ForeignKeyName"), r.text("PrimaryKeyName"),
                    (short) DatabaseMetaData.importedKeyNotDeferrable));
        }
        return result(columns("PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT", "FKTABLE_SCHEM",
                "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ:smallint", "UPDATE_RULE:smallint", "DELETE_RULE:smallint", "FK_NAME", "PK_NAME",
                "DEFERRABILITY:smallint"), rows);
    }

    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        Vector rows = new Vector();
        for (Row r : read("SELECT * FROM sys_indexes", "TableName", escape(table))) {
            boolean isUnique = r.flag("IsUnique");
            if (!inTable(r, catalog, escape(schema), escape(table)) || (unique && !isUnique)) {
                continue;
            }
            rows.add(row(r.text("CatalogName"), r.text("SchemaName"), r.text("TableName"), !isUnique, null, r.text("IndexName"),
                    (short) r.integer("Type").intValue(), (short) r.integer("Ordinal_Position").intValue(), r.text("ColumnName"),
                    r.text("SortOrder"), null, null, null));
        }
        return result(columns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE:boolean", "INDEX_QUALIFIER", "INDEX_NAME",
                "TYPE:smallint", "ORDINAL_POSITION:smallint", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY:bigint", "PAGES:bigint",
                "FILTER_CONDITION"), rows);
    }

    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        Vector rows = new Vector();
        for (Row r : read("SELECT * FROM sys_procedures", "ProcedureName", procedureNamePattern)) {
            if (inProcedure(r, catalog, schemaPattern, procedureNamePattern)) {
                rows.add(row(r.text("CatalogName"), r.text("SchemaName"), r.text("ProcedureName"), null, null, null, r.text("Description"),
                        (short) DatabaseMetaData.procedureResultUnknown, r.text("ProcedureName")));
            }
        }
        return result(columns("PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3", "REMARKS",
                "PROCEDURE_TYPE:smallint", "SPECIFIC_NAME"), rows);
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
            throws SQLException {
        Vector rows = new Vector();
        for (Row r : read("SELECT * FROM sys_procedureparameters", "ProcedureName", procedureNamePattern)) {
            if (!inProcedure(r, catalog, schemaPattern, procedureNamePattern) || !matches(r.text("ColumnName"), columnNamePattern)) {
                continue;
            }
            boolean nullable = r.flag("IsNullable");
            rows.add(row(r.text("CatalogName"), r.text("SchemaName"), r.text("ProcedureName"), r.text("ColumnName"),
                    (short) r.integer("Direction").intValue(), r.integer("DataType"), r.text("DataTypeName"), r.integer("NumericPrecision"),
                    r.integer("Length"), (short) r.integer("NumericScale").intValue(), (short) 10,
                    (short) (nullable ? DatabaseMetaData.procedureNullable : DatabaseMetaData.procedureNoNulls), r.text("Description"), null,
                    r.integer("DataType"), null, r.integer("Length"), r.integer("Ordinal"), nullable ? "YES" : "NO", r.text("ProcedureName")));
        }
        return result(columns("PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE:smallint", "DATA_TYPE:int",
                "TYPE_NAME", "PRECISION:int", "LENGTH:int", "SCALE:smallint", "RADIX:smallint", "NULLABLE:smallint", "REMARKS", "COLUMN_DEF",
                "SQL_DATA_TYPE:int", "SQL_DATETIME_SUB:int", "CHAR_OCTET_LENGTH:int", "ORDINAL_POSITION:int", "IS_NULLABLE", "SPECIFIC_NAME"), rows);
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException {
        int[] types = { Types.BIT, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.REAL, Types.DOUBLE, Types.DECIMAL,
                Types.DATE, Types.TIME, Types.TIMESTAMP, Types.VARCHAR, Types.VARBINARY, ColumnTypeMapper.UUID };
        Vector rows = new Vector();
        for (int type : types) {
            boolean numeric = ColumnTypeMapper.isIntegerType(type) || ColumnTypeMapper.isDecimalType(type) || type == Types.REAL
                    || type == Types.DOUBLE;
            boolean quoted = type == Types.VARCHAR || type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP
                    || type == ColumnTypeMapper.UUID;
            rows.add(row(ColumnTypeMapper.getTypeName(type), type == ColumnTypeMapper.UUID ? Types.VARCHAR : type, null,
                    quoted ? "'" : null, quoted ? "'" : null, null, (short) DatabaseMetaData.typeNullable, type == Types.VARCHAR,
                    (short) DatabaseMetaData.typeSearchable, !numeric, false, false, null, (short) 0,
                    (short) (ColumnTypeMapper.isDecimalType(type) ? 38 : 0), null, null, numeric ? 10 : null));
        }
        return result(columns("TYPE_NAME", "DATA_TYPE:int", "PRECISION:int", "LITERAL_PREFIX", "LITERAL_SUFFIX", "CREATE_PARAMS",
                "NULLABLE:smallint", "CASE_SENSITIVE:boolean", "SEARCHABLE:smallint", "UNSIGNED_ATTRIBUTE:boolean", "FIXED_PREC_SCALE:boolean",
                "AUTO_INCREMENT:boolean", "LOCAL_TYPE_NAME", "MINIMUM_SCALE:smallint", "MAXIMUM_SCALE:smallint", "SQL_DATA_TYPE:int",
                "SQL_DATETIME_SUB:int", "NUM_PREC_RADIX:int"), rows);
    }

    // ---- kinds of metadata the source does not have ----

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        return result(columns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE"),
                new Vector());
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return result(columns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE"), new Vector());
    }

    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        return result(columns("SCOPE:smallint", "COLUMN_NAME", "DATA_TYPE:int", "TYPE_NAME", "COLUMN_SIZE:int", "BUFFER_LENGTH:int",
                "DECIMAL_DIGITS:smallint", "PSEUDO_COLUMN:smallint"), new Vector());
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return result(columns("SCOPE:smallint", "COLUMN_NAME", "DATA_TYPE:int", "TYPE_NAME", "COLUMN_SIZE:int", "BUFFER_LENGTH:int",
                "DECIMAL_DIGITS:smallint", "PSEUDO_COLUMN:smallint"), new Vector());
    }

    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        return result(columns("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME", "DATA_TYPE:int", "REMARKS", "BASE_TYPE:smallint"),
                new Vector());
    }

    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return result(columns("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT", "SUPERTYPE_SCHEM", "SUPERTYPE_NAME"), new Vector());
    }

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return result(columns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "SUPERTABLE_NAME"), new Vector());
    }

    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern)
            throws SQLException {
        return result(columns("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME", "DATA_TYPE:int", "ATTR_TYPE_NAME", "ATTR_SIZE:int",
                "DECIMAL_DIGITS:int", "NUM_PREC_RADIX:int", "NULLABLE:int", "REMARKS", "ATTR_DEF", "SQL_DATA_TYPE:int", "SQL_DATETIME_SUB:int",
                "CHAR_OCTET_LENGTH:int", "ORDINAL_POSITION:int", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE",
                "SOURCE_DATA_TYPE:smallint"), new Vector());
    }

    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        return result(columns("NAME", "MAX_LEN:int", "DEFAULT_VALUE", "DESCRIPTION"), new Vector());
    }

    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        return result(columns("FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS", "FUNCTION_TYPE:smallint", "SPECIFIC_NAME"),
                new Vector());
    }

    @Override
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)
            throws SQLException {
        return result(columns("FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "COLUMN_NAME", "COLUMN_TYPE:smallint", "DATA_TYPE:int",
                "TYPE_NAME", "PRECISION:int", "LENGTH:int", "SCALE:smallint", "RADIX:smallint", "NULLABLE:smallint", "REMARKS",
                "CHAR_OCTET_LENGTH:int", "ORDINAL_POSITION:int", "IS_NULLABLE", "SPECIFIC_NAME"), new Vector());
    }

    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
            throws SQLException {
        return result(columns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE:int", "COLUMN_SIZE:int",
                "DECIMAL_DIGITS:int", "NUM_PREC_RADIX:int", "COLUMN_USAGE", "REMARKS", "CHAR_OCTET_LENGTH:int", "IS_NULLABLE"), new Vector());
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SqlExceptions.newSqlException(Messages.format("Feature is not supported."));
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    // ---- reading the system tables ----

    /** One row of a system table, by column name. */
    private static class Row {
        private final java.util.Map<String, Object> values = new java.util.HashMap<String, Object>();

        boolean has(String column) {
            return this.values.containsKey(column.toLowerCase());
        }

        String text(String column) {
            Object value = this.values.get(column.toLowerCase());
            return value == null ? null : value.toString();
        }

        Integer integer(String column) {
            Object value = this.values.get(column.toLowerCase());
            if (value == null) {
                return Integer.valueOf(0);
            }
            return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(StringUtils.toInt(value.toString(), 0));
        }

        boolean flag(String column) {
            Object value = this.values.get(column.toLowerCase());
            return value instanceof Boolean ? ((Boolean) value).booleanValue() : value != null && StringUtils.toBoolean(value.toString(), false);
        }
    }

    /**
     * Runs a query on a system table and reads all its rows. When the name that filters the rows
     * has no wildcard, it is passed to the query as a parameter of "WHERE nameColumn = ?".
     */
    private List<Row> read(String sql, String nameColumn, String name) throws SQLException {
        boolean exact = nameColumn != null && name != null && !hasWildcard(name);
        if (exact) {
            sql = sql + " WHERE " + nameColumn + " = ?";
        }
        List<Row> rows = new ArrayList<Row>();
        PreparedStatement statement = this.connection.prepareStatement(sql);
        try {
            if (exact) {
                statement.setString(1, unescape(name));
            }
            ResultSet rs = statement.executeQuery();
            try {
                java.sql.ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    Row row = new Row();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        row.values.put(meta.getColumnName(i).toLowerCase(), rs.getObject(i));
                    }
                    rows.add(row);
                }
            } finally {
                rs.close();
            }
        } finally {
            statement.close();
        }
        return rows;
    }

    private ResultSet result(ColumnMetadata[] columns, Vector rows) throws SQLException {
        try {
            ColumnAlterSpec cursor = new CursorFactory(this.connection.getDataConnection(), null).setData(columns, rows).build();
            return this.connection.createClassFactory().createResultSet(cursor, this.connection);
        } catch (Exception e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    /** The columns of a result; a name may end in ":int", ":smallint", ":bigint" or ":boolean", else it is VARCHAR. */
    private static ColumnMetadata[] columns(String... names) {
        ColumnMetadata[] columns = new ColumnMetadata[names.length];
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            int type = Types.VARCHAR;
            int size = 255;
            int colon = name.indexOf(':');
            if (colon > 0) {
                String kind = name.substring(colon + 1);
                name = name.substring(0, colon);
                type = "int".equals(kind) ? Types.INTEGER : "smallint".equals(kind) ? Types.SMALLINT : "bigint".equals(kind) ? Types.BIGINT : Types.BOOLEAN;
                size = type == Types.BOOLEAN ? 5 : type == Types.SMALLINT ? 5 : type == Types.BIGINT ? 19 : 10;
            }
            columns[i] = new ColumnMetadata(name, type, size);
        }
        return columns;
    }

    private static Vector row(Object... values) {
        Vector row = new Vector(values.length);
        for (Object value : values) {
            row.add(value);
        }
        return row;
    }

    private static boolean inTable(Row r, String catalog, String schemaPattern, String tablePattern) {
        return matchesCatalog(r.text("CatalogName"), catalog) && matches(r.text("SchemaName"), schemaPattern)
                && matches(r.text("TableName"), tablePattern);
    }

    private static boolean inProcedure(Row r, String catalog, String schemaPattern, String procedurePattern) {
        return matchesCatalog(r.text("CatalogName"), catalog) && matches(r.text("SchemaName"), schemaPattern)
                && matches(r.text("ProcedureName"), procedurePattern);
    }

    private static boolean hasType(String type, String[] types) {
        if (types == null) {
            return true;
        }
        for (String t : types) {
            if (StringUtils.equalsIgnoreCase(t, type)) {
                return true;
            }
        }
        return false;
    }

    /** A null catalog matches every catalog, "" the rows without one. */
    private static boolean matchesCatalog(String value, String catalog) {
        if (catalog == null) {
            return true;
        }
        if (catalog.isEmpty()) {
            return StringUtils.isNullOrEmpty(value);
        }
        return StringUtils.equalsIgnoreCase(value, catalog);
    }

    /** Matches a JDBC search pattern: % any text, _ any character, \ escapes; a null pattern matches everything. */
    private static boolean matches(String value, String pattern) {
        if (pattern == null) {
            return true;
        }
        if (value == null) {
            return pattern.equals("%");
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    private static boolean hasWildcard(String pattern) {
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '%' || c == '_') {
                return true;
            }
        }
        return false;
    }

    /** A plain name as a pattern that matches only itself. */
    private static String escape(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (c == '%' || c == '_' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static String unescape(String pattern) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) {
                c = pattern.charAt(++i);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
