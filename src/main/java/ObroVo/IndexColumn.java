/*
 * One column of a foreign key (or of an index read from a column hint): the key sequence, the
 * referenced (primary key) side, the referencing (foreign key) side, the two key names, the
 * deferrability and the extra attributes as a name/value list.
 */
package ObroVo;

import java.util.List;

public class IndexColumn {
    private final int keySeq;
    private final String pkCatalog;
    private final String pkSchema;
    private final String pkTable;
    private final String pkColumn;
    private final String fkCatalog;
    private final String fkSchema;
    private final String fkTable;
    private final String fkColumn;
    private final String pkName;
    private final String fkName;
    private final int deferrability;
    private final List<String> attributes;

    public IndexColumn(int keySeq, String pkCatalog, String pkSchema, String pkTable, String pkColumn,
            String fkCatalog, String fkSchema, String fkTable, String fkColumn, String pkName, String fkName,
            int deferrability, List<String> attributes) {
        this.keySeq = keySeq;
        this.pkCatalog = pkCatalog;
        this.pkSchema = pkSchema;
        this.pkTable = pkTable;
        this.pkColumn = pkColumn;
        this.fkCatalog = fkCatalog;
        this.fkSchema = fkSchema;
        this.fkTable = fkTable;
        this.fkColumn = fkColumn;
        this.pkName = pkName;
        this.fkName = fkName;
        this.deferrability = deferrability;
        this.attributes = attributes;
    }

    public int getOrdinal() {
        return this.keySeq;
    }

    /** The name of the foreign key constraint. */
    public String getConstraintName() {
        return this.fkName;
    }

    /** The referencing table. */
    public String getTableName() {
        return this.fkTable;
    }

    /** The referencing column. */
    public String getColumnName() {
        return this.fkColumn;
    }

    /** The referenced (primary key) table. */
    public String getReferencedTableName() {
        return this.pkTable;
    }

    /** The referencing catalog. */
    public String getCatalogName() {
        return this.fkCatalog;
    }

    /** The referencing schema. */
    public String getSchemaName() {
        return this.fkSchema;
    }

    /** The referenced (primary key) catalog. */
    public String getReferencedCatalogName() {
        return this.pkCatalog;
    }

    /** The referenced (primary key) schema. */
    public String getReferencedSchemaName() {
        return this.pkSchema;
    }

    /** The referenced (primary key) column. */
    public String getReferencedColumnName() {
        return this.pkColumn;
    }

    /** The name of the referenced primary key. */
    public String getReferencedKeyName() {
        return this.pkName;
    }
}
