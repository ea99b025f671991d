package ObroVo;

import java.util.ArrayList;

/**
 * A row as the window and aggregate functions see it: its values by position (a position past the
 * end reads as a missing value and grows the row when set) and the number of rows it stands for.
 */
public class Row extends ArrayList<Value> {
    private int count;

    public Row() {
        super();
    }

    public Row(int capacity) {
        super(capacity);
    }

    /**
     * The value at the position; null past the end of the row.
     */
    public Value getValue(int index) {
        return index < size() ? get(index) : null;
    }

    @Override
    public Value set(int index, Value value) {
        while (size() <= index) {
            add(null);
        }
        return super.set(index, value);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * A copy of the row; aggregate states are copied, other values are shared.
     */
    public Row copy() {
        Row copy = newRow();
        for (Value v : this) {
            copy.add(v instanceof AggregateState ? ((AggregateState) v).copy() : v);
        }
        copy.count = count;
        return copy;
    }

    protected Row newRow() {
        return new Row(size());
    }
}
