package ObroVo;

import java.util.HashMap;
import java.util.List;

/**
 * Copies the current rows of results (the slices of a sliced query) into result rows. A grouped
 * collect merges the rows that have the same values in the key columns: the first row of a key is
 * kept and later rows fill the columns it has no value in.
 */
public class RowCollector {
    private final QueryEnvironment session;
    private final HashMap<List<String>, ResultRow> groups = new HashMap<List<String>, ResultRow>();

    public RowCollector(QueryEnvironment session) {
        this.session = session;
    }

    public QueryEnvironment getSession() {
        return session;
    }

    public ResultRow collect(ColumnAlterSpec result) throws Exception {
        ColumnMetadata[] columns = result.getColumns();
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            values[i] = result.getValue(i);
        }
        return new ResultRow(columns, values);
    }

    /**
     * The row when it starts a new key; null when it was merged into the row of its key. A flag
     * of 1 in keyIndexes marks a key column.
     */
    public ResultRow collectGrouped(ColumnAlterSpec result, int[] keyIndexes) throws Exception {
        ResultRow row = collect(result);
        Object[] values = row.getValues();
        List<String> key = new java.util.ArrayList<String>();
        for (int i = 0; i < keyIndexes.length && i < values.length; i++) {
            if (keyIndexes[i] == 1) {
                key.add(Arithmetic.key(values[i]));
            }
        }
        ResultRow first = groups.get(key);
        if (first == null) {
            groups.put(key, row);
            return row;
        }
        Object[] kept = first.getValues();
        for (int i = 0; i < kept.length && i < values.length; i++) {
            if (kept[i] == null) {
                kept[i] = values[i];
            }
        }
        return null;
    }

    public void clear() {
        groups.clear();
    }
}
