/*
 * Adapts the base SQL dialect to Databricks. It turns on merge and custom SQL, rewrites some DDL,
 * publishes a fixed type table, and builds the statements used to apply staged history rows to a
 * target table. mergeTempTable is the entry point for that apply step. It normalizes both table
 * names, then runs buildMergeSql or buildLatestMergeSql to close out matching active target rows
 * and, in most modes, runs it a second time to insert the staged rows. Both builders depend on the
 * bookkeeping columns _cdatasync_active, _cdatasync_start and _cdatasync_end existing in the
 * tables they touch.
 */
package ObroVo;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

public class DatabricksSqlDialect extends BaseDialect {
    public DatabricksSqlDialect(final MetadataSource config) {
        super(config);
    }

    @Override
    protected void initialize(final boolean flag) throws Exception {
        // The base initialization runs first, and supportsMerge is then set on the capabilities
        // object it has prepared.
        super.initialize(flag);
        super.capabilities.supportsMerge = true;
    }

    @Override
    public DriverCapabilities getCapabilities() {
        // The shared capabilities field is replaced with the base result on every call, so
        // customSqlEnabled is reapplied each time rather than set once.
        super.capabilities = super.getCapabilities();
        super.capabilities.customSqlEnabled = true;
        return super.capabilities;
    }

    @Override
    public String toSql(final JoinQueryExpression statement) throws Exception {
        final StringBuilder sb = new StringBuilder();
        if (statement instanceof CreateRequest) {
            final CreateRequest createRequest = (CreateRequest)statement;
            String modifier = createRequest.getTableModifier();
            // Drop the TEMP / TEMPORARY table modifier
            if (StringUtils.equalsIgnoreCase(modifier, "TEMP") || StringUtils.equalsIgnoreCase(modifier, "TEMPORARY")) {
                // The cleared modifier is written back onto the request object, so the change
                // outlives this call. Any other modifier is left as it is, and the request still
                // goes through super.toSql below.
                modifier = "";
                createRequest.setTableModifier(modifier);
            }
        }
        else if (statement instanceof TableRequest) {
            final TableRequest alterStatement = (TableRequest)statement;
            if (alterStatement.getOperation().getContext() == TableChangeType.ADD_COLUMN) {
                final String string = alterStatement.toString();
                final String upperCase = string.toUpperCase();
                // The search runs on an upper-cased copy, so "add" also matches, while slicing
                // uses the original text. For example, "ALTER TABLE t ADD c INT" has " ADD " at
                // 13, so the first 18 characters are kept and the result is "ALTER TABLE t ADD
                // COLUMN (c INT)". Only the first occurrence is used, and text without " ADD "
                // falls through to the base.
                final int index = upperCase.indexOf(" ADD ");
                // Rewrite "... ADD x" as "... ADD COLUMN (x)"
                if (index > 0) {
                    sb.append(string.substring(0, index + 5));
                    sb.append("COLUMN (");
                    sb.append(string.substring(index + 5));
                    sb.append(")");
                    return sb.toString();
                }
            }
        }
        return super.toSql(statement);
    }

    @Override
    public TableName createTempDeleteTable(final TableName tableName, final String s, final ArrayList<String> list) throws Exception {
        // The temp table lives in the same catalog and schema as the given table, and its name is
        // "t_temp_delete_" plus buildUniqueName of the three parts. resetTable runs on that name
        // before createTable builds it from the column definition text s.
        final String tempName = "t_temp_delete_" + this.buildUniqueName(tableName.getCatalog(), tableName.getSchema(), tableName.getTable());
        final TableName tempTable = new TableName(tableName.getCatalog(), tableName.getSchema(), tempName);
        this.resetTable(tempTable, true);
        this.createTable(tempTable, s, null, false);
        return tempTable;
    }

    @Override
    public String buildMarkDeletedSql(final TableName tableName, final String flagColumn, final String deletedTableName, final ArrayList<String> keyColumns) throws Exception {
        final StringBuilder sb = new StringBuilder();
        final StringBuilder sb2 = new StringBuilder();
        // Two strings are built in one pass: the key list for the subquery and the join predicate.
        // For keys [id, region] they become "id, region" and "D.id = S.id AND D.region =
        // S.region". The keys, flagColumn and deletedTableName are appended as given, and only the
        // target name goes through quoteTableName.
        for (int i = 0; i < keyColumns.size(); ++i) {
            final String keyColumn = keyColumns.get(i);
            if (i > 0) {
                sb.append(", ");
                sb2.append(" AND ");
            }
            sb.append(keyColumn);
            sb2.append("D.").append(keyColumn).append(" = S.").append(keyColumn);
        }
        // The flag column is set to the dialect's BOOLEAN literal for true, but only on target
        // rows that have a key match in the deleted-rows table.
        return new StringBuilder().append("UPDATE ").append(this.quoteTableName(tableName)).append(" AS D SET ").append(flagColumn).append(" = ").append(this.formatLiteral(Boolean.valueOf(true), Types.BOOLEAN, 0)).append(" WHERE EXISTS (SELECT ").append(sb.toString()).append(" FROM ").append(deletedTableName).append(" AS S WHERE ").append(sb2).append(")").toString();
    }

    public static boolean isDatabricks(final String s) {
        // Null or empty input gives false. Otherwise the result is true whenever the text contains
        // "databricks" in any letter case.
        return !StringUtils.isNullOrEmpty(s) && (StringUtils.containsIgnoreCase(s, "databricks") || StringUtils.containsIgnoreCase(s, "cdata.jdbc.databricks.DatabricksDriver"));
    }

    @Override
    public void mergeTempTable(final TableName tableName, final TableName tableName2, final BulkOptions bulkOptions) throws Exception {
        // The second parameter becomes the merge target and the first becomes the source, because
        // tableName3 is passed first to the builders, which use their first argument after MERGE
        // INTO or INSERT INTO.
        final TableName tableName3 = new TableName(this.normalizeName(tableName2.getCatalog()), this.normalizeName(tableName2.getSchema()), this.normalizeName(tableName2.getTable()));
        final TableName tableName4 = new TableName(this.normalizeName(tableName.getCatalog()), this.normalizeName(tableName.getSchema()), this.normalizeName(tableName.getTable()));
        final String[] keyColumns = bulkOptions.keyColumns;
        String s;
        // Each mode runs the close-out MERGE before any INSERT. The MERGE matches every active
        // target row that shares a key with a staged row, so rows inserted first would match their
        // own staged copy and be closed at once. With option 4 only the close-out runs. The
        // history-plus-latest mode applies just the newest staged version of each key.
        if (bulkOptions.historyEnabled && bulkOptions.latestOnly) {
            s = this.buildLatestMergeSql(tableName3, tableName4, keyColumns, false);
            this.execute(new ProtocolRequest(new QueryExpression(s, null, StatementType.UNKNOWN), 1), null, 0);
            s = this.buildLatestMergeSql(tableName3, tableName4, keyColumns, true);
            this.execute(new ProtocolRequest(new QueryExpression(s, null, StatementType.UNKNOWN), 1), null, 0);
        }
        else if (bulkOptions.hasOption(4)) {
            s = this.buildMergeSql(tableName3, tableName4, keyColumns, false);
            this.execute(new ProtocolRequest(new QueryExpression(s, null, StatementType.UNKNOWN), 1), null, 0);
        }
        else {
            s = this.buildMergeSql(tableName3, tableName4, keyColumns, false);
            this.execute(new ProtocolRequest(new QueryExpression(s, null, StatementType.UNKNOWN), 1), null, 0);
            s = this.buildMergeSql(tableName3, tableName4, keyColumns, true);
            this.execute(new ProtocolRequest(new QueryExpression(s, null, StatementType.UNKNOWN), 1), null, 0);
        }
    }

    @Override
    protected Vector getTypeInfo() throws SQLException {
        // Returns a fixed list of 14 entries in this order. DECIMAL is the only entry marked not
        // searchable.
        final Vector<TypeInfo> vector = new Vector<TypeInfo>();
        final TypeInfo varcharType = new TypeInfo();
        varcharType.typeName = "VARCHAR";
        varcharType.dataType = Types.VARCHAR;
        varcharType.precision = Integer.MAX_VALUE;
        varcharType.createFormat = "VARCHAR";
        varcharType.createParams = "length";
        varcharType.localTypeName = "VARCHAR";
        varcharType.fixedSize = false;
        varcharType.searchable = true;
        varcharType.defaultPrecision = null;
        varcharType.defaultScale = null;
        vector.add(varcharType);
        // STRING reports JDBC CHAR as its data type and CHAR as its create format, with VARCHAR
        // kept separately as the native type.
        final TypeInfo stringType = new TypeInfo();
        stringType.typeName = "STRING";
        stringType.nativeType = Types.VARCHAR;
        stringType.dataType = Types.CHAR;
        stringType.precision = Integer.MAX_VALUE;
        stringType.createFormat = "CHAR";
        stringType.createParams = "length";
        stringType.localTypeName = "CHAR";
        stringType.fixedSize = false;
        stringType.searchable = true;
        stringType.defaultPrecision = null;
        stringType.defaultScale = null;
        vector.add(stringType);
        final TypeInfo bitType = new TypeInfo();
        bitType.typeName = "BIT";
        bitType.dataType = Types.BOOLEAN;
        bitType.precision = 1;
        bitType.createFormat = "BIT";
        bitType.createParams = null;
        bitType.localTypeName = "BIT";
        bitType.fixedSize = true;
        bitType.searchable = true;
        bitType.defaultPrecision = null;
        bitType.defaultScale = null;
        vector.add(bitType);
        final TypeInfo binaryType = new TypeInfo();
        binaryType.typeName = "BINARY";
        binaryType.dataType = Types.BINARY;
        binaryType.precision = Integer.MAX_VALUE;
        binaryType.createFormat = "BINARY";
        binaryType.createParams = null;
        binaryType.localTypeName = "BINARY";
        binaryType.fixedSize = true;
        binaryType.searchable = true;
        binaryType.defaultPrecision = null;
        binaryType.defaultScale = null;
        vector.add(binaryType);
        // This entry covers JDBC VARBINARY but still uses typeName and createFormat BINARY, so
        // both binary JDBC types create a BINARY column.
        final TypeInfo varbinaryType = new TypeInfo();
        varbinaryType.typeName = "BINARY";
        varbinaryType.dataType = Types.VARBINARY;
        varbinaryType.precision = Integer.MAX_VALUE;
        varbinaryType.createFormat = "BINARY";
        varbinaryType.createParams = null;
        varbinaryType.localTypeName = "VARBINARY";
        varbinaryType.fixedSize = true;
        varbinaryType.searchable = true;
        varbinaryType.defaultPrecision = null;
        varbinaryType.defaultScale = null;
        vector.add(varbinaryType);
        final TypeInfo bigintType = new TypeInfo();
        bigintType.typeName = "BIGINT";
        bigintType.dataType = Types.BIGINT;
        bigintType.precision = 19;
        bigintType.createFormat = "BIGINT";
        bigintType.createParams = null;
        bigintType.localTypeName = "BIGINT";
        bigintType.fixedSize = true;
        bigintType.searchable = true;
        bigintType.defaultPrecision = null;
        bigintType.defaultScale = null;
        vector.add(bigintType);
        final TypeInfo integerType = new TypeInfo();
        integerType.typeName = "INTEGER";
        integerType.dataType = Types.INTEGER;
        integerType.precision = 10;
        integerType.createFormat = "INTEGER";
        integerType.createParams = null;
        integerType.localTypeName = "INTEGER";
        integerType.fixedSize = true;
        integerType.searchable = true;
        integerType.defaultPrecision = null;
        integerType.defaultScale = null;
        vector.add(integerType);
        final TypeInfo smallintType = new TypeInfo();
        smallintType.typeName = "SMALLINT";
        smallintType.dataType = Types.SMALLINT;
        smallintType.precision = 5;
        smallintType.createFormat = "SMALLINT";
        smallintType.createParams = null;
        smallintType.localTypeName = "SMALLINT";
        smallintType.fixedSize = true;
        smallintType.searchable = true;
        smallintType.defaultPrecision = null;
        smallintType.defaultScale = null;
        vector.add(smallintType);
        final TypeInfo floatType = new TypeInfo();
        floatType.typeName = "FLOAT";
        floatType.dataType = Types.FLOAT;
        floatType.precision = 24;
        floatType.createFormat = "FLOAT";
        floatType.createParams = null;
        floatType.localTypeName = "FLOAT";
        floatType.fixedSize = true;
        floatType.searchable = true;
        floatType.defaultPrecision = null;
        floatType.defaultScale = null;
        vector.add(floatType);
        final TypeInfo doubleType = new TypeInfo();
        doubleType.typeName = "DOUBLE";
        doubleType.dataType = Types.DOUBLE;
        doubleType.precision = 53;
        doubleType.createFormat = "DOUBLE";
        doubleType.createParams = null;
        doubleType.localTypeName = "DOUBLE";
        doubleType.fixedSize = true;
        doubleType.searchable = true;
        doubleType.defaultPrecision = null;
        doubleType.defaultScale = null;
        vector.add(doubleType);
        final TypeInfo decimalType = new TypeInfo();
        decimalType.typeName = "DECIMAL";
        decimalType.dataType = Types.DECIMAL;
        decimalType.precision = 38;
        // {0} and {1} correspond to the "precision, scale" createParams, with 38 and 0 given as
        // the defaults.
        decimalType.createFormat = "DECIMAL({0},{1})";
        decimalType.createParams = "precision, scale";
        decimalType.localTypeName = "DECIMAL";
        decimalType.fixedSize = true;
        decimalType.searchable = false;
        decimalType.defaultPrecision = "38";
        decimalType.defaultScale = "0";
        vector.add(decimalType);
        final TypeInfo dateType = new TypeInfo();
        dateType.typeName = "DATE";
        dateType.dataType = Types.DATE;
        dateType.precision = 3;
        dateType.createFormat = "DATE";
        dateType.createParams = null;
        dateType.localTypeName = "DATE";
        dateType.fixedSize = true;
        dateType.searchable = true;
        dateType.defaultPrecision = null;
        dateType.defaultScale = null;
        vector.add(dateType);
        final TypeInfo timeType = new TypeInfo();
        timeType.typeName = "TIME";
        timeType.dataType = Types.TIME;
        timeType.precision = 5;
        timeType.createFormat = "TIME";
        timeType.createParams = null;
        timeType.localTypeName = "TIME";
        timeType.fixedSize = true;
        timeType.searchable = true;
        timeType.defaultPrecision = null;
        timeType.defaultScale = null;
        vector.add(timeType);
        final TypeInfo timestampType = new TypeInfo();
        timestampType.typeName = "TIMESTAMP";
        timestampType.dataType = Types.TIMESTAMP;
        timestampType.precision = 8;
        timestampType.createFormat = "TIMESTAMP";
        timestampType.createParams = null;
        timestampType.localTypeName = "TIMESTAMP";
        timestampType.fixedSize = true;
        timestampType.searchable = true;
        timestampType.defaultPrecision = null;
        timestampType.defaultScale = null;
        vector.add(timestampType);
        return vector;
    }

    @Override
    public AlterTableResult alterTable(final ColumnAlterSpec columnAlterSpec, final TableName tableName, final BulkOptions bulkOptions) throws Exception {
        // Flags are changed on a copy, so the caller's BulkOptions stay untouched.
        final BulkOptions options = bulkOptions.copy();
        if (options.hasOption(1)) {
            if (options.hasFlag(32)) {
                // -33 is ~32, so only bit 32 is cleared, and -17 likewise clears only bit 16. For
                // example, flags 48 becomes 16 after the first mask and 0 after the second. Each
                // cleared bit logs its own message at level 2.
                options.flags &= -33;
                log(2, LogCategory.ALTER_TABLE.forSource(getLogName()), "The column data type alteration is disabled.", new Object[0]);
            }
            if (options.hasFlag(16)) {
                options.flags &= -17;
                log(2, LogCategory.ALTER_TABLE.forSource(getLogName()), "The column size alteration is disabled.", new Object[0]);
            }
        }
        int keyCount = 0;
        final ColumnMetadata[] columns = columnAlterSpec.getColumns();
        if (columns != null) {
            for (final ColumnMetadata columnMetadata2 : columns) {
                if (columnMetadata2.isCurrency()) {
                    ++keyCount;
                }
            }
        }
        // keyMode is raised from 0 to 1 only when at least one column reports isCurrency(). A
        // non-zero keyMode chosen by the caller is never overridden.
        if (keyCount > 0 && options.keyMode == 0) {
            options.keyMode = 1;
        }
        return super.alterTable(columnAlterSpec, tableName, options);
    }

    protected String buildMergeSql(final TableName tableName, final TableName tableName2, final String[] keyColumns, final boolean insert) throws Exception {
        // Both names pass through resolveTable with the inherited tableNameMode before quoting.
        final String targetName = this.quoteTableName(resolveTable(tableName, tableNameMode));
        final String sourceName = this.quoteTableName(resolveTable(tableName2, tableNameMode));
        if (insert) {
            // The insert copies every column positionally, so the source and target must have the
            // same columns in the same order.
            return "INSERT INTO " + targetName + " SELECT * FROM " + sourceName;
        }
        final StringBuilder sb = new StringBuilder();
        // For keys [id] this yields MERGE INTO t AS A USING s AS B ON (A.id = B.id AND
        // A._cdatasync_active = true) WHEN MATCHED THEN UPDATE ..., with identifiers quoted by
        // quoteIdentifier. There is no WHEN NOT MATCHED clause, so source rows without an active
        // match change nothing here.
        sb.append("MERGE INTO ").append(targetName).append(" AS A USING ").append(sourceName).append(" AS B ON (");
        for (int i = 0; i < keyColumns.length; ++i) {
            if (i != 0) {
                sb.append(" AND ");
            }
            sb.append("A.").append(this.quoteIdentifier(keyColumns[i])).append(" = ").append("B.").append(this.quoteIdentifier(keyColumns[i]));
        }
        sb.append(" AND A.").append(this.quoteIdentifier("_cdatasync_active")).append(" = true) WHEN MATCHED THEN UPDATE SET A.").append(this.quoteIdentifier("_cdatasync_active")).append(" = False, A.").append(this.quoteIdentifier("_cdatasync_end")).append(" = B.").append(this.quoteIdentifier("_cdatasync_start")).append(";");
        return sb.toString();
    }

    // Works only on the newest staged version of each key (highest _cdatasync_start)
    protected String buildLatestMergeSql(final TableName tableName, final TableName tableName2, final String[] keyColumns, final boolean insert) throws Exception {
        // Column metadata comes from the target, using its unresolved name parts, and it drives
        // both the insert column list and the select list. The source therefore needs every one of
        // those columns.
        final ColumnMetadata[] columns = this.getColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getTable(), (String)null);
        final String targetName = this.quoteTableName(resolveTable(tableName, tableNameMode));
        final String sourceName = this.quoteTableName(resolveTable(tableName2, tableNameMode));
        final StringBuilder sb = new StringBuilder();
        if (insert) {
            sb.append("INSERT INTO " + targetName + " (");
            // The closing parenthesis is appended only after the last column, which ends the
            // column list.
            for (int i = 0; i < columns.length; ++i) {
                sb.append(this.quoteIdentifier(columns[i].getColumnName()));
                if (i != columns.length - 1) {
                    sb.append(", ");
                }
                else {
                    sb.append(")");
                }
            }
            sb.append(" SELECT ");
            for (int j = 0; j < columns.length; ++j) {
                sb.append("`A`.");
                sb.append(this.quoteIdentifier(columns[j].getColumnName()));
                if (j != columns.length - 1) {
                    sb.append(", ");
                }
            }
            // The derived table B holds, for each key, the highest _cdatasync_start in the source.
            // Joining back to it on the keys and on `A`.start = `B`.`T` keeps only the newest
            // staged rows. Several rows that tie on that maximum are all kept.
            sb.append(" FROM " + sourceName + " AS `A` ");
            sb.append("INNER JOIN (SELECT ");
            final String[] keys = keyColumns;
            for (int length = keys.length, k = 0; k < length; ++k) {
                // Every key is followed by ", " because the max(...) column always comes after the
                // keys.
                sb.append(this.quoteIdentifier(keys[k])).append(", ");
            }
            sb.append("max(" + this.quoteIdentifier("_cdatasync_start") + ") AS `T` FROM " + sourceName + " GROUP BY ");
            for (int l = 0; l < keyColumns.length; ++l) {
                if (l != 0) {
                    sb.append(", ");
                }
                sb.append(this.quoteIdentifier(keyColumns[l]));
            }
            sb.append(") AS `B` ");
            sb.append("ON ");
            for (int n = 0; n < keyColumns.length; ++n) {
                if (n != 0) {
                    sb.append(" AND ");
                }
                sb.append("`A`.").append(this.quoteIdentifier(keyColumns[n])).append(" = ").append("`B`.").append(this.quoteIdentifier(keyColumns[n]));
            }
            // Only staged rows whose own active flag is 1 are inserted, so a newest version that
            // is inactive adds no target row.
            sb.append(" WHERE `A`.").append(this.quoteIdentifier("_cdatasync_start")).append(" = `B`.`T` AND `A`.").append(this.quoteIdentifier("_cdatasync_active")).append(" = 1;");
            return sb.toString();
        }
        sb.append("MERGE INTO ").append(targetName).append(" AS A USING (SELECT ");
        for (int i = 0; i < columns.length; ++i) {
            sb.append("`A`.");
            sb.append(this.quoteIdentifier(columns[i].getColumnName()));
            if (i != columns.length - 1) {
                sb.append(", ");
            }
        }
        // Inside this subquery the alias `A` refers to the source. Outside it, `A` is the MERGE
        // target and the filtered source is exposed as `C`.
        sb.append(" FROM ").append(sourceName).append(" AS `A` INNER JOIN (SELECT ");
        final String[] keys = keyColumns;
        for (int length = keys.length, i = 0; i < length; ++i) {
            sb.append(this.quoteIdentifier(keys[i])).append(", ");
        }
        sb.append(" MAX(`_cdatasync_start`) AS `T` FROM ");
        sb.append(sourceName).append(" GROUP BY ");
        for (int i = 0; i < keyColumns.length; ++i) {
            if (i != 0) {
                sb.append(", ");
            }
            sb.append(this.quoteIdentifier(keyColumns[i]));
        }
        sb.append(") AS `B` ON ");
        for (int i = 0; i < keyColumns.length; ++i) {
            if (i != 0) {
                sb.append(" AND ");
            }
            sb.append("`A`.").append(this.quoteIdentifier(keyColumns[i])).append(" = `B`.").append(this.quoteIdentifier(keyColumns[i]));
        }
        sb.append(" WHERE `A`.`_cdatasync_start` = `B`.`T`)");
        sb.append(" AS `C` ON (");
        for (int length = keyColumns.length, i = 0; i < length; ++i) {
            final String s = keyColumns[i];
            // Each key term ends in " AND " because the active-flag condition always follows and
            // closes the ON clause.
            sb.append("`A`.").append(this.quoteIdentifier(s)).append(" = `C`.").append(this.quoteIdentifier(s)).append(" AND ");
        }
        // A matched active target row is closed with _cdatasync_end set to the newest staged start
        // for its key. Unlike the insert branch, this step does not check the staged row's own
        // active flag.
        sb.append("`A`.").append(this.quoteIdentifier("_cdatasync_active")).append(" = true) WHEN MATCHED THEN UPDATE SET `A`.").append(this.quoteIdentifier("_cdatasync_active")).append(" = False, `A`.").append(this.quoteIdentifier("_cdatasync_end")).append(" = `C`.").append(this.quoteIdentifier("_cdatasync_start")).append(";");
        return sb.toString();
    }
}
