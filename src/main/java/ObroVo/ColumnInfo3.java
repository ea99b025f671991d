/*
 * One column of a table's primary key, as the metadata calls return it: the key sequence, the key
 * name, the catalog, schema and table, the column name and the extra attributes as a name/value
 * list.
 */
package ObroVo;

import java.util.List;

public class ColumnInfo3 {
    private final int keySeq;
    private final String keyName;
    private final String catalogName;
    private final String schemaName;
    private final String tableName;
    private final String columnName;
    private final List<String> attributes;

    public ColumnInfo3(int keySeq, String keyName, String catalogName, String schemaName, String tableName,
            String columnName, List<String> attributes) {
        this.keySeq = keySeq;
        this.keyName = keyName;
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.columnName = columnName;
        this.attributes = attributes;
    }

    public int getOrdinal() {
        return this.keySeq;
    }

    public String getTableName() {
        return this.tableName;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public String getCatalogName() {
        return this.catalogName;
    }

    public String getSchemaName() {
        return this.schemaName;
    }

    /** The name of the primary key. */
    public String getKeyName() {
        return this.keyName;
    }
}
