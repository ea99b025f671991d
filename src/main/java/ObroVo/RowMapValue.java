package ObroVo;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The distinct rows of a result (as tuples of their values) with the number of times each came.
 */
public class RowMapValue implements SqlValue {
    private final EvalContext context;
    private final LinkedHashMap<RowTuple, Integer> rows = new LinkedHashMap<RowTuple, Integer>();

    public RowMapValue(EvalContext context) {
        this.context = context;
    }

    /**
     * Reads every row of the result.
     */
    public void load(ColumnAlterSpec resultSet, EvalContext evalContext) throws Exception {
        ColumnMetadata[] columns = resultSet.getColumns();
        DateFormatOptions formats = evalContext == null ? null : evalContext.getFormatOptions();
        while (resultSet.next()) {
            RowTuple row = new RowTuple("", evalContext);
            for (int i = 0; i < columns.length; i++) {
                row.add(new ResultEntry(resultSet.getValue(i), columns[i].getOrdinal(), formats));
            }
            Integer count = rows.get(row);
            rows.put(row, count == null ? 1 : count + 1);
        }
    }

    public Set<RowTuple> keySet() {
        return rows.keySet();
    }

    /**
     * The number of times the row came.
     */
    public int countOf(RowTuple row) {
        Integer count = rows.get(row);
        return count == null ? 0 : count;
    }

    public int size() {
        return rows.size();
    }

    @Override
    public boolean isNull() {
        return rows.isEmpty();
    }

    @Override
    public Object getValue() {
        Object[] values = new Object[rows.size()];
        int i = 0;
        for (RowTuple row : rows.keySet()) {
            values[i++] = row.getValue();
        }
        return values;
    }

    @Override
    public int compareTo(SqlValue other, EvalContext evalContext) {
        if (!(other instanceof RowMapValue)) {
            return isNull() ? (other == null || other.isNull() ? 0 : -1) : 1;
        }
        return Integer.compare(size(), ((RowMapValue) other).size());
    }
}
