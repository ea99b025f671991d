/*
 * Builds the rows of a metadata table that describes table columns. initColumns declares 21 fixed
 * columns followed by any custom columns parsed from a provider option, then defers to the base
 * class. getRows reads catalog, schema, table and column criteria from the query, fetches column
 * metadata for each catalog/schema/table triple into a ColumnFilter, then turns each surviving
 * column into a row of string values. Pseudo-column and key criteria filter the columns, and
 * connection settings control ordinal numbering and pseudo-column visibility.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Virtual `sys_tablecolumns` table listing the columns of the tables.
 */
class SysTableColumnsTable extends AbstractMetadataTable {
    public SysTableColumnsTable() throws Exception {
        super("sys_tablecolumns");
    }

    @Override
    public void initColumns() throws Exception {
        // Custom columns start at index 21, right after the fixed ones, so the array length is 21
        // plus their count.
        firstColumnIndex = 21;
        customColumns = parseColumnDefinitions(ProviderOption.CustomizedSysTableColumns);

        columns = new ColumnMetadata[firstColumnIndex + customColumns.length];
        columns[0] = createVarcharColumn(0, "CatalogName", 255);
        columns[1] = createVarcharColumn(1, "SchemaName", 255);
        columns[2] = createVarcharColumn(2, "TableName", 512);
        columns[3] = createVarcharColumn(3, "ColumnName", 512);
        columns[4] = createIntegerColumn(4, "DataType");
        columns[5] = createVarcharColumn(5, "DataTypeName", 32);
        columns[6] = createIntegerColumn(6, "Length");
        columns[7] = createIntegerColumn(7, "DisplaySize");
        columns[8] = createIntegerColumn(8, "NumericScale");
        columns[9] = createColumn(9, "IsNullable");
        columns[10] = createVarcharColumn(10, "Description", 1024);
        columns[11] = createIntegerColumn(11, "Ordinal");
        columns[12] = createColumn(12, "IsAutoIncrement");
        columns[13] = createColumn(13, "IsGeneratedColumn");
        columns[14] = createColumn(14, "IsReadOnly");
        columns[15] = createColumn(15, "IsKey");
        columns[16] = createIntegerColumn(16, "NumericPrecision");
        columns[17] = createColumn(17, "IsHidden");
        columns[18] = createColumn(18, "IsArray");
        columns[19] = createBooleanColumn(19, "IsPseudoColumn", true);
        columns[20] = createBooleanColumn(20, "IsOdbcTypeCode", true);

        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection connection, QueryExpressionNode query, EmptyList params) throws Exception {
        CoreConnection conn = (CoreConnection) ((SqlMetadataDriver) connection).getConnection();
        // In this mode each criterion is a single resolved value, possibly null; otherwise all
        // equality values for the column are collected and combined by cartesianProduct into the
        // catalog/schema/table triples looked up below.
        boolean v5mode = ConnectionHelper.isColumnsMode(conn, "Columns");

        String catalogName = v5mode ? resolveValue(query, "CatalogName", params) : null;
        String[] catalogs = v5mode ? new String[] { catalogName } : collectEqualityValues(query, "CatalogName", params);
        String schemaName = v5mode ? resolveValue(query, "SchemaName", params) : null;
        String[] schemas = v5mode ? new String[] { schemaName } : collectEqualityValues(query, "SchemaName", params);
        String tableName = v5mode ? resolveValue(query, "TableName", params) : null;
        String[] tables = v5mode ? new String[] { tableName } : collectEqualityValues(query, "TableName", params);
        String column = resolveValue(query, "ColumnName", params);

        // These three criteria are read through StringUtils.toBoolean with false as the second
        // argument.
        boolean pseudoColumnsOnly = StringUtils.toBoolean(resolveValue(query, "IsPseudoColumn", params), false);
        boolean filterToKeys = StringUtils.toBoolean(resolveValue(query, "IsKey", params), false);
        boolean useStandardTypeNames = StringUtils.toBoolean(resolveValue(query, "IsOdbcTypeCode", params), false);

        // Lookups request catalog, table and column detail but not schema; the API-call column is
        // added only when the ShowAPICallColumn setting is on.
        MetadataOptions options = new MetadataOptions();
        options.withCatalog = true;
        options.withSchema = false;
        options.withTable = true;
        options.withColumn = true;
        if (conn.getBoolean("ShowAPICallColumn", false))
            options.showApiCall = true;

        boolean naturalOrdinal = conn.getBoolean("NaturalColumnOrdinal", true);

        ColumnFilter columnFilter = new ColumnFilter();
        List<String[]> list = cartesianProduct(catalogs, schemas, tables);
        for (int i = 0; i < list.size(); i++) {
            String[] params2 = list.get(i);
            try {
                ColumnMetadata[] columns = conn.getColumnMetadata(params2[0], params2[1], params2[2], column, options);
                columnFilter.add(columns);
            } catch (Exception e) {
                if (handleMetadataException(connection, e)) {
                    throw e;
                }
            }
        }

        // No collected columns gives an empty row list before any further settings are read.
        if (columnFilter.size() == 0)
            return new ArrayList<ConnectionProperties2>();

        String pseudoColumnsSetting = conn.getSetting("PseudoColumns");
        // Created only when the PseudoColumns setting is non-empty; a null map makes ordinary
        // listings skip every pseudo column.
        Hashtable pseudoColumns = null;
        if (!StringUtils.isNullOrEmpty(pseudoColumnsSetting))
            pseudoColumns = new Hashtable();

        Hashtable<String, Integer> ordinalValues = null;
        // Per-table counters replace the columns' own ordinals only when NaturalColumnOrdinal is
        // false.
        if (!naturalOrdinal) {
            ordinalValues = new Hashtable<String, Integer>();
        }

        List<ConnectionProperties2> results = new ArrayList<ConnectionProperties2>();
        RowSizer sizer = conn.getRowSizer();

        for (int i = 0; i < columnFilter.size(); i++) {
            ColumnMetadata col = columnFilter.getColumn(i);
            String tableName2 = col.getTableName();
            String columnName = col.getColumnName();
            boolean isPseudo = StringUtils.toBoolean(col.getProperty("IsPseudoColumn"), false);

            // Without the IsPseudoColumn criterion, regular columns always pass and a pseudo
            // column passes only if the PseudoColumns setting lists it for its table, each table's
            // list being computed once and cached; with the criterion, only pseudo columns pass.
            if (!pseudoColumnsOnly) {
                if (isPseudo) {
                    if (pseudoColumns == null)
                        continue;

                    List<Object> pseudoColumnList;
                    if (pseudoColumns.containsKey(tableName2))
                        pseudoColumnList = (List<Object>) pseudoColumns.get(tableName2);
                    else {
                        pseudoColumnList = ColumnTypeMapper.lookupPseudoColumns(pseudoColumnsSetting, tableName2);
                        pseudoColumns.put(tableName2, pseudoColumnList);
                    }

                    if (!ColumnTypeMapper.containsValue(pseudoColumnList, columnName))
                        continue;
                }
            } else if (!isPseudo)
                continue;

            // A column counts as key when its isCurrency flag is set or it has a non-empty hint;
            // the IsKey criterion keeps only such columns.
            boolean isKey = col.isCurrency() || !StringUtils.isNullOrEmpty(col.getHint());
            if (filterToKeys && !isKey)
                continue;

            int dataType = col.getPrecision();
            String dataTypeName = TypeNameResolver.resolveTypeName(col, conn.getSettings());
            int length = col.getDisplayWidth();
            int numericScale = col.getColumnType();
            boolean isArray = StringUtils.toBoolean(col.getProperty("IsArray"), false);

            // setSize fills the row with nulls, so any slot not set below stays null.
            Vector data = new Vector(columns.length);
            data.setSize(columns.length);
            data.set(0, col.getCatalogName());
            data.set(1, col.getSchemaName());
            data.set(2, tableName2);
            data.set(3, columnName);
            // With the IsOdbcTypeCode criterion, the type code is passed through mapSqlType before
            // being written.
            data.set(4, intToString(useStandardTypeNames ? mapSqlType(dataType) : dataType));
            data.set(5, dataTypeName);
            // A negative width leaves both length slots null; otherwise slot 6 gets the raw width
            // and slot 7 the row sizer's display size computed from type, width and key flag.
            if (length > -1) {
                data.set(6, intToString(length));
                length = sizer.computeDisplaySize(dataType, length, isKey);
                data.set(7, intToString(length));
            }

            if (numericScale > -1)
                data.set(8, intToString(numericScale));

            data.set(9, col.isCaseSensitive() ? "true" : "false");
            data.set(10, col.getFormat());

            int ordinal = 0;
            if (naturalOrdinal)
                ordinal = col.getOrdinal();
            else {
                // The counter key is catalog, schema and table: the first column seen for a table
                // gets 0 and each later one the previous value plus one, so three columns of one
                // table get 0, 1 and 2 in filter order.
                String key = KeyBuilder.buildKey(col.getCatalogName(), col.getSchemaName(), col.getTableName());
                if (ordinalValues.containsKey(key)) {
                    ordinal = (int) ordinalValues.get(key);
                    ++ordinal;
                }

                ordinalValues.put(key, ordinal);
            }

            data.set(11, intToString(ordinal));
            data.set(12, col.isNullable() ? "true" : "false");
            data.set(13, col.isReadOnly() ? "true" : "false");
            data.set(14, col.isAutoIncrement() ? "true" : "false");
            data.set(15, col.isCurrency() ? "true" : "false");

            // Slot 16 is likewise left null when getMaxLength is negative.
            if (col.getMaxLength() > -1)
                data.set(16, intToString(col.getMaxLength()));
            data.set(17, col.isSigned() ? "true" : "false");
            data.set(18, isArray ? "true" : "false");
            data.set(19, isPseudo ? "true" : "false");

            // The filled vector goes to applyRowValues and is then wrapped, with the inherited
            // columnIndexByName, into a result entry.
            applyRowValues(data, col);
            ConnectionProperties2 result =
                    new ExecuteResult(new FetchQuery("", new FetchRequest(false, columnIndexByName, data, null)), true);
            results.add(result);
        }

        return results;
    }

    private static String intToString(int value) {
        return String.valueOf(value);
    }
}
