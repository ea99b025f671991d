package ObroVo;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The distinct values of one column of a result, in the order they came.
 */
public class ResultMap implements SqlValue {
    private final int resultId;
    private final EvalContext settings;
    private final LinkedHashSet<SqlValue> entries = new LinkedHashSet<SqlValue>();

    public ResultMap(int resultId, EvalContext settings) {
        this.resultId = resultId;
        this.settings = settings;
    }

    public int getResultId() {
        return resultId;
    }

    /**
     * Adds a value; a value that is already there is kept once.
     */
    public void addEntry(ResultEntry entry) {
        entries.add(entry);
    }

    public Set<SqlValue> keySet() {
        return entries;
    }

    public int size() {
        return entries.size();
    }

    @Override
    public boolean isNull() {
        return entries.isEmpty();
    }

    @Override
    public Object getValue() {
        Object[] values = new Object[entries.size()];
        int i = 0;
        for (SqlValue v : entries) {
            values[i++] = v.getValue();
        }
        return values;
    }

    /**
     * Compares by the number of values, then value by value.
     */
    @Override
    public int compareTo(SqlValue other, EvalContext context) {
        if (!(other instanceof ResultMap)) {
            return isNull() ? (other == null || other.isNull() ? 0 : -1) : 1;
        }
        ResultMap that = (ResultMap) other;
        if (size() != that.size()) {
            return Integer.compare(size(), that.size());
        }
        Iterator<SqlValue> a = entries.iterator();
        Iterator<SqlValue> b = that.entries.iterator();
        while (a.hasNext()) {
            int c = a.next().compareTo(b.next(), context != null ? context : settings);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
