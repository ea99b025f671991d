package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a result kept in memory in a session, so that the table they came from is not read
 * again; it is read like any result, from the first row on.
 */
public class CachedResultSet extends ExecutionResultSet implements SessionValue {
    public CachedResultSet(ColumnMetadata[] columns, List<Object[]> rows) {
        super(null);
        setRows(columns, rows);
    }

    /**
     * Reads every row of the result (which is closed afterwards) into a cached result.
     */
    public static CachedResultSet copyOf(ColumnAlterSpec result) throws Exception {
        try {
            ColumnMetadata[] columns = result.getColumns();
            List<Object[]> rows = new ArrayList<Object[]>();
            while (result.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = result.getValue(i);
                }
                rows.add(row);
            }
            return new CachedResultSet(columns, rows);
        } finally {
            result.close();
        }
    }

    /**
     * The cached rows stay: closing only moves back before the first row.
     */
    @Override
    public void close() throws Exception {
        move(-1);
    }
}
