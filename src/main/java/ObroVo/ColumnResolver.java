package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves column names to the columns of a result: an instance finds a name among given
 * columns; resolve builds the columns that the schema rows of a source result describe, each row
 * naming a column (ColumnName), which takes the table's metadata when the table has the column and
 * is text otherwise.
 */
public class ColumnResolver {
    private final ColumnMetadata[] columns;

    public ColumnResolver(ColumnMetadata[] columns) {
        this.columns = columns == null ? new ColumnMetadata[0] : columns;
    }

    /**
     * The position of the named column (ignoring case), or -1.
     */
    public int indexOf(String name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getColumnName() != null && columns[i].getColumnName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public ColumnMetadata getColumn(String name) {
        int i = indexOf(name);
        return i < 0 ? null : columns[i];
    }

    public static ColumnMetadata[] resolve(ClientConfig config, String table, List<ConnectionProperties2> schemaRows) throws Exception {
        ColumnMetadata[] known = config == null || table == null ? null : config.getColumns(null, null, table);
        ColumnResolver tableColumns = new ColumnResolver(known);
        List<ColumnMetadata> result = new ArrayList<ColumnMetadata>();
        for (ConnectionProperties2 row : schemaRows) {
            String name = row.getProperty("ColumnName");
            if (StringUtils.isEmpty(name)) {
                continue;
            }
            ColumnMetadata column = tableColumns.getColumn(name);
            result.add(column != null ? new ColumnMetadata(result.size(), column)
                    : new ColumnMetadata(result.size(), "", "", table, name, java.sql.Types.VARCHAR, 2000, 2000,
                            java.sql.Types.VARCHAR, true, true, false, false, false, true, false, null, null, null));
        }
        return result.toArray(new ColumnMetadata[result.size()]);
    }
}
