/*
 * A GETDELETED command, run as prepared on the connection's metadata connection: its rows (the
 * records deleted from the table) are returned as a result set.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

class GetDeletedStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return readAll(openResultSet());
    }

    /**
     * The rows of the result, read and closed, as a result set.
     */
    static ColumnAlterSpec readAll(ColumnAlterSpec source) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        while (source.next()) {
            Object[] row = new Object[source.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = source.getValue(i);
            }
            rows.add(row);
        }
        ExecutionResultSet result = new ExecutionResultSet(null);
        result.setRows(source.getColumns(), rows);
        source.close();
        return result;
    }
}
