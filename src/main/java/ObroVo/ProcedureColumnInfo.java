/*
 * One parameter (column) of a stored procedure: its position and id, catalog, schema, procedure
 * and column names, the direction (a DatabaseMetaData procedureColumn* code), the java.sql.Types
 * code, size, precision and scale, the nullable, read-only and signed flags, the description and
 * the extra attributes as a flat name/value list (matched without regard to case).
 */
package ObroVo;

import java.util.List;

public class ProcedureColumnInfo implements PropertyProvider {
    private final int ordinal;
    private final String id;
    private final String catalogName;
    private final String schemaName;
    private final String procedureName;
    private final String columnName;
    private final int direction;
    private final int dataType;
    private final int columnSize;
    private final int precision;
    private final int scale;
    private final boolean nullable;
    private final boolean readOnly;
    private final boolean signed;
    private final String description;
    private final List<String> attributes;

    public ProcedureColumnInfo(int ordinal, String id, String catalogName, String schemaName, String procedureName,
            String columnName, int direction, int dataType, int columnSize, int precision, int scale,
            boolean nullable, boolean readOnly, boolean signed, String description, List<String> attributes) {
        this.ordinal = ordinal;
        this.id = id;
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.procedureName = procedureName;
        this.columnName = columnName;
        this.direction = direction;
        this.dataType = dataType;
        this.columnSize = columnSize;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.signed = signed;
        this.description = description;
        this.attributes = attributes;
    }

    public String getCatalogName() {
        return this.catalogName;
    }

    public String getSchemaName() {
        return this.schemaName;
    }

    public String getProcedureName() {
        return this.procedureName;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public int getDirection() {
        return this.direction;
    }

    /** The driver's type name of the parameter's java.sql.Types code. */
    public String getDataTypeName() {
        return ColumnTypeMapper.getTypeName(this.dataType);
    }

    /** A parameter that cannot be null has to be given. */
    public boolean isRequired() {
        return !this.nullable;
    }

    public String getDescription() {
        return this.description;
    }

    public String getAttribute(String attributeName) {
        if (this.attributes == null || attributeName == null) {
            return null;
        }
        for (int i = 0; i + 1 < this.attributes.size(); i += 2) {
            if (attributeName.equalsIgnoreCase(this.attributes.get(i))) {
                return this.attributes.get(i + 1);
            }
        }
        return null;
    }

    public int getOrdinal() {
        return this.ordinal;
    }

    /** The java.sql.Types code. */
    public int getDataType() {
        return this.dataType;
    }

    public int getColumnSize() {
        return this.columnSize;
    }

    public int getPrecision() {
        return this.precision;
    }

    public int getScale() {
        return this.scale;
    }

    public boolean isNullable() {
        return this.nullable;
    }

    @Override
    public String getProperty(String name) {
        return getAttribute(name);
    }

    @Override
    public String[] getPropertyNames() {
        return NameValueLists.keysOf(this.attributes);
    }
}
