package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of the DUAL table, which the driver answers itself: one row without columns.
 */
public final class SystemTableResult {
    private SystemTableResult() {
    }

    public static boolean matches(TableName name) {
        return name != null && name.isTable() && SystemCatalog.isDualTable(name.getCatalog(), name.getSchema(), name.getName());
    }

    public static ColumnAlterSpec create() {
        List<Object[]> rows = new ArrayList<Object[]>();
        rows.add(new Object[0]);
        ExecutionResultSet result = new ExecutionResultSet(null);
        result.setRows(new ColumnMetadata[0], rows);
        return result;
    }
}
