/*
 * One column of an index: catalog, schema and table, the index and column names, whether the
 * index is unique and whether it is the primary key, the index type (a DatabaseMetaData
 * tableIndex* code), the sort order ("A" or "D"), the column's position in the index and the extra
 * attributes as a name/value list.
 */
package ObroVo;

import java.util.List;

public class IndexInfo {
    private final String catalogName;
    private final String schemaName;
    private final String tableName;
    private final String indexName;
    private final String columnName;
    private final boolean unique;
    private final boolean primary;
    private final int type;
    private final String sortOrder;
    private final int ordinalPosition;
    private final List<String> attributes;

    public IndexInfo(String catalogName, String schemaName, String tableName, String indexName, String columnName,
            boolean unique, boolean primary, int type, String sortOrder, int ordinalPosition, List<String> attributes) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.indexName = indexName;
        this.columnName = columnName;
        this.unique = unique;
        this.primary = primary;
        this.type = type;
        this.sortOrder = sortOrder;
        this.ordinalPosition = ordinalPosition;
        this.attributes = attributes;
    }

    public String getCatalogName() {
        return this.catalogName;
    }

    public String getSchemaName() {
        return this.schemaName;
    }

    public String getTableName() {
        return this.tableName;
    }

    public String getIndexName() {
        return this.indexName;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public boolean isUnique() {
        return this.unique;
    }

    public boolean isPrimary() {
        return this.primary;
    }

    public int getType() {
        return this.type;
    }

    public String getSortOrder() {
        return this.sortOrder;
    }

    public int getOrdinalPosition() {
        return this.ordinalPosition;
    }
}
