package ObroVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A tuple of values (a row of a plan node): its values in column order, with the label of the
 * node that produced it. It is NULL when every value is NULL; tuples compare value by value.
 */
public class TupleValue implements SqlValue, Iterable<SqlValue> {
    private final String label;
    private final EvalContext context;
    private final List<SqlValue> values = new ArrayList<SqlValue>();

    public TupleValue(String label, EvalContext context) {
        this.label = label;
        this.context = context;
    }

    public String getLabel() {
        return label;
    }

    public EvalContext getContext() {
        return context;
    }

    public void add(SqlValue value) {
        values.add(value == null ? ValueConstants.NULL_VALUE : value);
    }

    public SqlValue get(int index) {
        return values.get(index);
    }

    public void set(int index, SqlValue value) {
        values.set(index, value == null ? ValueConstants.NULL_VALUE : value);
    }

    public int size() {
        return values.size();
    }

    @Override
    public Iterator<SqlValue> iterator() {
        return values.iterator();
    }

    @Override
    public boolean isNull() {
        for (SqlValue v : values) {
            if (!v.isNull()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Object getValue() {
        Object[] result = new Object[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i).getValue();
        }
        return result;
    }

    @Override
    public int compareTo(SqlValue other, EvalContext ctx) {
        if (!(other instanceof TupleValue)) {
            return values.isEmpty() ? -1 : values.get(0).compareTo(other, ctx);
        }
        TupleValue that = (TupleValue) other;
        for (int i = 0; i < Math.min(size(), that.size()); i++) {
            int c = get(i).compareTo(that.get(i), ctx);
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(size(), that.size());
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TupleValue) || ((TupleValue) other).size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (!Arithmetic.key(get(i).getValue()).equals(Arithmetic.key(((TupleValue) other).get(i).getValue()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 1;
        for (SqlValue v : values) {
            h = 31 * h + Arithmetic.key(v.getValue()).hashCode();
        }
        return h;
    }
}
