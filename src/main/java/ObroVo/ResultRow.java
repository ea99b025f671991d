package ObroVo;

/**
 * A row kept from a result: its values by column, read by position (as a cell) or by column name.
 */
public class ResultRow {
    private final ColumnMetadata[] columns;
    private final Object[] values;

    public ResultRow(ColumnMetadata[] columns, Object[] values) {
        this.columns = columns == null ? new ColumnMetadata[0] : columns;
        this.values = values == null ? new Object[0] : values;
    }

    public SqlValue getCell(int index) {
        return new ResultEntry(index < values.length ? values[index] : null, index, null);
    }

    /**
     * The value of the named column (ignoring case), or null.
     */
    public Object getValue(String columnName) {
        for (int i = 0; i < columns.length && i < values.length; i++) {
            if (columns[i].getColumnName() != null && columns[i].getColumnName().equalsIgnoreCase(columnName)) {
                return values[i];
            }
        }
        return null;
    }

    Object[] getValues() {
        return values;
    }
}
