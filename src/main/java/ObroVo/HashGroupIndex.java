package ObroVo;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * A group index on a hash table of the keys' values, in the order the groups were added.
 */
public class HashGroupIndex implements GroupIndex {
    private final BindContext context;
    private final LinkedHashMap<String, GroupRow> rows = new LinkedHashMap<String, GroupRow>();

    public HashGroupIndex(BindContext context) {
        this.context = context;
    }

    private String keyOf(GroupKey key) {
        Object v = key == null ? null : key.getObject();
        if (v instanceof Object[]) {
            StringBuilder sb = new StringBuilder();
            for (Object part : (Object[]) v) {
                sb.append(keyOf(part)).append('\u0001');
            }
            return sb.toString();
        }
        return keyOf(v);
    }

    private String keyOf(Object v) {
        String key = Arithmetic.key(v);
        if (context != null && context.isCaseSensitive() && v instanceof String) {
            key = "s:" + v;
        }
        return key;
    }

    @Override
    public Row find(GroupKey key) {
        return rows.get(keyOf(key));
    }

    @Override
    public void add(GroupKey key, GroupRow row) {
        rows.put(keyOf(key), row);
    }

    @Override
    public Collection<GroupRow> values() {
        return rows.values();
    }

    @Override
    public void clear() {
        rows.clear();
    }
}
