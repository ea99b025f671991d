/*
 * Mutable record of one column's catalog, schema, table and column names, plus type details filled
 * in later. Each constructor first writes defaults ("" for strings, "false" for autoIncrement, -1
 * for the sizes) and then assigns its arguments. applySuffix renames the column and table by
 * appending suffixes. setColumnDetails fills in the type, size and label fields in a single call.
 */
package ObroVo;

class SyncTableDescriptor {
    public String originalColumnName;
    public String columnName;
    public String comment;
    public String autoIncrement;
    public String schema;
    public String catalog;
    public String typeName;
    public String baseCatalog;
    public boolean isKey;
    public String baseTable;
    public String suffix;
    public String baseColumn;
    public String sourceName;
    public String sourceQualifier;
    public String sourceType;
    public String sourceDetail;
    public String label;
    public int precision;
    public int scale;
    public int displaySize;
    public String tableSuffix;

    public SyncTableDescriptor(final String catalog, final String baseCatalog, final String baseTable, final String columnName, final String schema, final String baseColumn, final String sourceName, final String sourceQualifier, final String tableSuffix) {
        this.comment = "";
        this.autoIncrement = "false";
        this.isKey = false;
        this.baseCatalog = "";
        this.catalog = "";
        this.typeName = "";
        this.schema = "";
        this.baseTable = "";
        this.columnName = "";
        this.originalColumnName = "";
        this.suffix = "";
        this.baseColumn = "";
        this.label = "";
        this.tableSuffix = "";
        // precision, scale and displaySize stay at -1 until setColumnDetails assigns them.
        this.precision = -1;
        this.scale = -1;
        this.displaySize = -1;
        // The arguments are assigned after the defaults, so a null argument replaces the ""
        // default with null.
        this.catalog = catalog;
        this.baseTable = baseTable;
        this.columnName = columnName;
        this.sourceName = sourceName;
        this.baseCatalog = baseCatalog;
        this.schema = schema;
        this.baseColumn = baseColumn;
        this.sourceQualifier = sourceQualifier;
        // Unlike the other two constructors, this one also sets sourceName and sourceQualifier but
        // leaves originalColumnName as "". sourceType and sourceDetail stay null.
        this.tableSuffix = tableSuffix;
    }

    public SyncTableDescriptor(final String catalog, final String baseCatalog, final String baseTable, final String columnName, final String schema, final String baseColumn, final String tableSuffix) {
        this.comment = "";
        this.autoIncrement = "false";
        this.isKey = false;
        this.baseCatalog = "";
        this.catalog = "";
        this.typeName = "";
        this.schema = "";
        this.baseTable = "";
        this.columnName = "";
        this.originalColumnName = "";
        this.suffix = "";
        this.baseColumn = "";
        this.label = "";
        this.tableSuffix = "";
        this.precision = -1;
        this.scale = -1;
        this.displaySize = -1;
        this.baseCatalog = baseCatalog;
        this.baseColumn = baseColumn;
        this.catalog = catalog;
        this.baseTable = baseTable;
        this.columnName = columnName;
        this.schema = schema;
        // originalColumnName is copied after columnName is assigned, so it holds the passed name
        // rather than the "" default.
        this.originalColumnName = this.columnName;
        this.tableSuffix = tableSuffix;
    }

    public SyncTableDescriptor(final String catalog, final String baseCatalog, final String baseTable, final String columnName, final String schema, final String baseColumn, final String comment, final String tableSuffix) {
        this.comment = "";
        this.autoIncrement = "false";
        this.isKey = false;
        this.baseCatalog = "";
        this.catalog = "";
        this.typeName = "";
        this.schema = "";
        this.baseTable = "";
        this.columnName = "";
        this.originalColumnName = "";
        this.suffix = "";
        this.baseColumn = "";
        this.label = "";
        this.tableSuffix = "";
        this.precision = -1;
        this.scale = -1;
        this.displaySize = -1;
        this.baseCatalog = baseCatalog;
        this.baseColumn = baseColumn;
        this.catalog = catalog;
        this.baseTable = baseTable;
        this.columnName = columnName;
        // This is the only constructor that keeps a caller-supplied comment. The others leave it
        // as "".
        this.comment = comment;
        this.schema = schema;
        this.originalColumnName = this.columnName;
        this.tableSuffix = tableSuffix;
    }

    public void applySuffix(final String suffix, final String tableSuffix) {
        this.suffix = suffix;
        // originalColumnName takes the name from before the suffix is added. For column "price",
        // suffix "usd", baseTable "orders", tableSuffix "t" and new table suffix "x", the result
        // is price_usd, orders_x and t_x, with original "price". A second call appends again and
        // records "price_usd" as the original.
        this.originalColumnName = this.columnName;
        this.columnName = StringUtils.format("{0}_{1}", new String[] { this.columnName, suffix });
        this.baseTable = StringUtils.format("{0}_{1}", new String[] { this.baseTable, tableSuffix });
        this.tableSuffix = StringUtils.format("{0}_{1}", new String[] { this.tableSuffix, tableSuffix });
    }

    /**
     * The parameters come in the order displaySize, scale, precision, which differs from the order
     * the fields are declared, so callers must match this order.
     */
    public void setColumnDetails(final String autoIncrement, final String typeName, final int displaySize, final int scale, final int precision, final String label, final String sourceDetail) {
        this.autoIncrement = autoIncrement;
        this.typeName = typeName;
        this.displaySize = displaySize;
        this.scale = scale;
        this.precision = precision;
        this.label = label;
        this.sourceDetail = sourceDetail;
    }
}
