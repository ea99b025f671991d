package ObroVo;

import java.util.Hashtable;

/**
 * What the names of a plan's nodes are resolved against: the columns of the tables the plan reads,
 * by table alias (or name) in lower case.
 */
public class ResolveContext {
    private final Hashtable<String, ColumnMetadata[]> tables = new Hashtable<String, ColumnMetadata[]>();

    public void addTable(String aliasOrName, ColumnMetadata[] columns) {
        tables.put(aliasOrName.toLowerCase(), columns == null ? new ColumnMetadata[0] : columns);
    }

    /**
     * The columns of the table, or null for a table the context does not know.
     */
    public ColumnMetadata[] getColumns(String aliasOrName) {
        return aliasOrName == null ? null : tables.get(aliasOrName.toLowerCase());
    }

    /**
     * The position of the column in the table, -1 when there is none.
     */
    public int indexOf(String aliasOrName, String column) {
        ColumnMetadata[] columns = getColumns(aliasOrName);
        for (int i = 0; columns != null && i < columns.length; i++) {
            if (columns[i].getColumnName() != null && columns[i].getColumnName().equalsIgnoreCase(column)) {
                return i;
            }
        }
        return -1;
    }
}
