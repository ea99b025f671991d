package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a result's columns as they were described, in column order.
 */
public class ResultMetadata {
    private final List<ColumnValue> values = new ArrayList<ColumnValue>();

    public void add(ColumnValue value) {
        values.add(value);
    }

    public ColumnValue get(int index) {
        return values.get(index);
    }

    public int size() {
        return values.size();
    }

    public List<ColumnValue> getValues() {
        return values;
    }
}
