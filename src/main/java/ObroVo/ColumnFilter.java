/*
 * The columns of a table or result in order, found by position or by name. Names are matched as
 * given first and then without regard to case; the name index is rebuilt by refresh and, when the
 * list has changed, on the next lookup. The column properties (SourceColumnName, IsPseudoColumn,
 * ...) are read through the columns' getProperty.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ColumnFilter {
    private final List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
    private Hashtable<String, Integer> index;

    public ColumnFilter() {
    }

    public ColumnFilter(ColumnMetadata[] columns) {
        add(columns);
    }

    public void add(ColumnMetadata column) {
        this.columns.add(column);
        this.index = null;
    }

    public void add(ColumnMetadata[] columns) {
        if (columns != null) {
            for (ColumnMetadata column : columns) {
                add(column);
            }
        }
    }

    public void remove(ColumnMetadata column) {
        if (this.columns.remove(column)) {
            this.index = null;
        }
    }

    public void replace(int position, ColumnMetadata column) {
        this.columns.set(position, column);
        this.index = null;
    }

    /** Rebuilds the name index from the current columns. */
    public void refresh() {
        Hashtable<String, Integer> names = new Hashtable<String, Integer>();
        for (int i = 0; i < this.columns.size(); i++) {
            String name = this.columns.get(i).getColumnName();
            if (name == null) {
                continue;
            }
            if (!names.containsKey(name)) {
                names.put(name, i);
            }
            String lower = name.toLowerCase();
            if (!names.containsKey(lower)) {
                names.put(lower, i);
            }
        }
        this.index = names;
    }

    public int size() {
        return this.columns.size();
    }

    public boolean isEmpty() {
        return this.columns.isEmpty();
    }

    public ColumnMetadata getColumn(int position) {
        return this.columns.get(position);
    }

    /** The column of that name, or null when there is none. */
    public ColumnMetadata getColumn(String name) {
        int position = indexOf(name, null);
        return position < 0 ? null : this.columns.get(position);
    }

    public boolean hasColumn(String name) {
        return indexOf(name, null) >= 0;
    }

    public String getColumnName(int position) {
        return this.columns.get(position).getColumnName();
    }

    /** The java.sql.Types code of the named column. */
    public int getColumnType(String name) {
        return getColumn(name).getPrecision();
    }

    /** A property of the named column, or null when there is no such column. */
    public String getProperty(String name, String property) {
        ColumnMetadata column = getColumn(name);
        return column == null ? null : column.getProperty(property);
    }

    public String getProperty(int position, String property) {
        return this.columns.get(position).getProperty(property);
    }

    public boolean isKeyColumn(String name) {
        ColumnMetadata column = getColumn(name);
        return column != null && column.isCurrency();
    }

    public boolean isKeyColumn(int position) {
        return this.columns.get(position).isCurrency();
    }

    /** IsReadOnly is kept in the auto-increment bit of the column (RawMetadata.toColumn). */
    public boolean isReadOnly(String name) {
        ColumnMetadata column = getColumn(name);
        return column != null && column.isAutoIncrement();
    }

    /** Pseudo columns are left out of a SELECT *. */
    public boolean isColumnVisible(int position) {
        String pseudo = this.columns.get(position).getProperty("IsPseudoColumn");
        return !"true".equalsIgnoreCase(pseudo);
    }

    /**
     * The position of the named column, or -1. With a table name only a column of that table
     * matches.
     */
    public int indexOf(String name, String tableName) {
        if (name == null) {
            return -1;
        }
        if (tableName == null) {
            if (this.index == null) {
                refresh();
            }
            Integer position = this.index.get(name);
            if (position == null) {
                position = this.index.get(name.toLowerCase());
            }
            return position == null ? -1 : position.intValue();
        }
        for (int i = 0; i < this.columns.size(); i++) {
            ColumnMetadata column = this.columns.get(i);
            if (name.equalsIgnoreCase(column.getColumnName()) && tableName.equalsIgnoreCase(column.getTableName())) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(ColumnMetadata column) {
        return this.columns.indexOf(column);
    }

    public ColumnMetadata[] toArray() {
        return this.columns.toArray(new ColumnMetadata[this.columns.size()]);
    }
}
