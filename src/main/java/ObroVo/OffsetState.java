package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of LAG: setValue records the value of each row in order, and update makes the value
 * the given number of rows back the state's value (NULL before the first rows; values that are
 * NULL are skipped when nulls are ignored).
 */
public class OffsetState extends AggregateState {
    private final List<Object> history = new ArrayList<Object>();
    private Object current;

    @Override
    public void setValue(Object v) {
        Object plain = v instanceof Value ? ((Value) v).getObject() : v;
        history.add(plain);
        current = plain;
    }

    public void update(int offset, boolean ignoreNulls, BindContext context) {
        int steps = offset;
        Object found = null;
        for (int i = history.size() - 1; i >= 0; i--) {
            Object v = history.get(i);
            if (ignoreNulls && v == null && i < history.size() - 1) {
                continue;
            }
            if (steps-- == 0) {
                found = v;
                break;
            }
        }
        this.value = found;
        this.sqlType = Arithmetic.sqlTypeOf(found);
        reset();
    }

    /**
     * The value recorded last.
     */
    protected Object getCurrent() {
        return current;
    }

    protected List<Object> getHistory() {
        return history;
    }
}
