package ObroVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows kept in the order of their sort keys; rows with equal keys stay in the order they were put.
 * get finds a row by the very key it was put with, else by an equal key.
 */
public class SortedRowMap<K extends Value, V> implements ValueMap<K, V> {
    private final BindContext context;
    private final List<K> keys = new ArrayList<K>();
    private final List<V> values = new ArrayList<V>();

    public SortedRowMap(BindContext context) {
        this.context = context;
    }

    private int compare(K a, K b) {
        if (a instanceof SortKey && b instanceof SortKey) {
            return ((SortKey) a).compareWith((SortKey) b, context);
        }
        return a.compareTo(b, context);
    }

    @Override
    public V put(K key, V value) {
        int at = keys.size();
        while (at > 0 && compare(keys.get(at - 1), key) > 0) {
            at--;
        }
        keys.add(at, key);
        values.add(at, value);
        return null;
    }

    @Override
    public V get(Object key) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i) == key) {
                return values.get(i);
            }
        }
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).equals(key)) {
                return values.get(i);
            }
        }
        return null;
    }

    @Override
    public Collection<V> values() {
        return new ArrayList<V>(values);
    }

    /**
     * The keys in sort order (equal keys as often as they were put).
     */
    @Override
    public Collection<K> keySet() {
        return new ArrayList<K>(keys);
    }

    @Override
    public void clear() {
        keys.clear();
        values.clear();
    }
}
