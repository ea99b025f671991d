/*
 * Turns the metadata of a result column into the column definition of a CREATE or ALTER TABLE
 * statement: its name (the label the column is written under), its system data type and sizes,
 * and whether it is a key or takes nulls. The target's own type is chosen later, when the
 * adapter writes the statement.
 */
package ObroVo;

final class ColumnFactory {
    private ColumnFactory() {
    }

    public static Column fromMetadata(ColumnMetadata metadata) {
        Column column = new Column();
        column.name = metadata.getRemarks() != null ? metadata.getRemarks() : metadata.getColumnName();
        String systemType = metadata.getSystemDataType();
        column.sqlType = systemType != null ? systemType : BaseJdbcDriver.getTypeName(metadata.getPrecision());
        if (metadata.getDisplayWidth() > 0) {
            column.length = Integer.toString(metadata.getDisplayWidth());
        }
        if (metadata.getMaxLength() > 0) {
            column.precision = Integer.toString(metadata.getMaxLength());
        }
        if (metadata.getColumnType() >= 0) {
            column.scale = Integer.toString(metadata.getColumnType());
        }
        column.isKey = metadata.isCurrency();
        column.allowNull = metadata.isNullable();
        column.autoIncrement = metadata.isAutoIncrement();
        return column;
    }
}
