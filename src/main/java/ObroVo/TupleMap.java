package ObroVo;

import java.util.LinkedHashMap;

/**
 * The columns of a row value: a map from the key tuple of each column to the tuple of its values,
 * in the order the columns were put.
 */
public class TupleMap extends LinkedHashMap<ValueTuple, ValueTuple> {
    /**
     * The values of the column with the key, or null.
     */
    public ValueTuple lookup(ValueTuple key) {
        return get(key);
    }
}
