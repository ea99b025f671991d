package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of values that is used as the key or the value of a row map (see TupleMap): a
 * key tuple holds the names that identify a column, a value tuple the column's values. Tuples with
 * equal values are equal.
 */
public class ValueTuple {
    private final boolean key;
    private final String label;
    private final int[] types;
    private final List<Value> values = new ArrayList<Value>();

    public ValueTuple(boolean key, String label, int[] types) {
        this.key = key;
        this.label = label;
        this.types = types == null ? new int[0] : types;
    }

    public boolean isKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The JDBC type of the value at the position, when the tuple declares one.
     */
    public int typeAt(int index) {
        return index < types.length ? types[index] : java.sql.Types.OTHER;
    }

    public void add(Value value) {
        values.add(value == null ? Values.NULL : value);
    }

    public Value valueAt(int index) {
        return values.get(index);
    }

    public int size() {
        return values.size();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ValueTuple && values.equals(((ValueTuple) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
