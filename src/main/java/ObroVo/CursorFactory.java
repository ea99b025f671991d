package ObroVo;

import java.util.List;
import java.util.Vector;

/**
 * Builds the results that statements return without a query of their own: rows given as
 * values (setData; a null row stands for a row of nulls), the rows of named values that
 * operations give (create, createForQuery; their text values converted to the column types), or
 * only the number of rows a change affected (setResultCode). A value that is the EmptyValue
 * marker reads as null.
 */
public class CursorFactory {
    private ColumnMetadata[] columns = new ColumnMetadata[0];
    private Vector rows = null;
    private int updateCount = -1;

    public CursorFactory(ClientConfig config, Object options) {
    }

    /** The columns and the rows; each row is a List or an Object[] of values in column order. */
    public CursorFactory setData(ColumnMetadata[] columns, Vector rows) {
        this.columns = columns == null ? new ColumnMetadata[0] : columns;
        this.rows = rows == null ? new Vector() : rows;
        return this;
    }

    /** The number of rows the statement affected: a result without rows, or the count of the rows given. */
    public CursorFactory setResultCode(int count) {
        this.updateCount = count;
        return this;
    }

    /** A result with the given columns and no rows. */
    public CursorFactory createStatement(ColumnDescriptor[] descriptors, Object options) {
        ColumnMetadata[] metadata = new ColumnMetadata[descriptors == null ? 0 : descriptors.length];
        for (int i = 0; i < metadata.length; i++) {
            String name = StringUtils.isNullOrEmpty(descriptors[i].getAlias()) ? descriptors[i].getColumn() : descriptors[i].getAlias();
            metadata[i] = new ColumnMetadata(name, name);
        }
        return setData(metadata, new Vector());
    }

    public ColumnAlterSpec execute() {
        return build();
    }

    public ColumnAlterSpec build() {
        if (this.rows == null) {
            return new CountResult(Math.max(this.updateCount, 0));
        }
        RowTable table = new RowTable(this.columns, this.updateCount);
        for (Object row : this.rows) {
            Object[] values = new Object[this.columns.length];
            if (row instanceof List) {
                List list = (List) row;
                for (int i = 0; i < values.length && i < list.size(); i++) {
                    values[i] = read(list.get(i));
                }
            } else if (row instanceof Object[]) {
                Object[] array = (Object[]) row;
                for (int i = 0; i < values.length && i < array.length; i++) {
                    values[i] = read(array[i]);
                }
            }
            table.addRow(values);
        }
        return table;
    }

    /**
     * A result over rows of named values: each column takes the value of its name, of its
     * internal name or of its name qualified by the table.
     */
    public ColumnAlterSpec create(ColumnFilter store, List<ConnectionProperties2> dataRows, TableName owner) throws Exception {
        ColumnMetadata[] metadata = store.toArray();
        ColumnConverter[] converters = ColumnConverter.forColumns(metadata);
        RowTable table = new RowTable(metadata);
        for (ConnectionProperties2 row : dataRows) {
            Object[] values = new Object[metadata.length];
            for (int i = 0; i < metadata.length; i++) {
                Object value = read(valueOf(row, metadata[i], owner));
                // the SQL type of a column sits in its precision
                values[i] = value instanceof String ? converters[i].convert((String) value, metadata[i].getPrecision(), -1) : value;
            }
            table.addRow(values);
        }
        return table;
    }

    /** A result over the rows a passed-through query gave, its columns taken by their names. */
    public ColumnAlterSpec createForQuery(QueryExpression query, ColumnFilter store, List<ConnectionProperties2> dataRows, TableName owner) throws Exception {
        return create(store, dataRows, owner);
    }

    private static String valueOf(ConnectionProperties2 row, ColumnMetadata column, TableName owner) {
        String name = column.getColumnName();
        String value = row.getProperty(name);
        if (value == null && column.getProperty("internalcolumnname") != null) {
            value = row.getProperty(column.getProperty("internalcolumnname"));
        }
        if (value == null && owner != null) {
            String table = owner.hasAlias() ? owner.getAlias() : owner.getName();
            value = row.getProperty(table + "." + name);
        }
        return value;
    }

    private static Object read(Object value) {
        return EmptyValue.VALUE.equals(value) ? null : value;
    }
}
