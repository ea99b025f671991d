/*
 * Caches values under normalized keys in an insertion-ordered synchronized map, with a state field
 * telling readers whether the map holds every entry, none or only part. addEntry writes one key,
 * getEntries reads one key or all of them, and invalidate drops one key or everything. The state
 * starts Empty and invalidate sets it to Empty or Partial; addEntry never changes it.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class KeyedValueCache {
    private String name;
    private QueryClauseState clauseState;
    private Map entries;
    public CacheState state;

    public KeyedValueCache(String name, QueryClauseState clauseState) {
        this.name = name;
        entries = Collections.synchronizedMap(new LinkedHashMap());
        this.clauseState = clauseState;
        state = CacheState.Empty;
    }

    public void addEntry(String key, Object value) {
        String normalizedKey = CacheKeys.normalizeKey(key);
        // Removing before putting again moves an existing key to the end of the insertion order,
        // which a plain put on a LinkedHashMap would not do.
        if(entries.containsKey(normalizedKey)) {
            entries.remove(normalizedKey);
            entries.put(normalizedKey, value);
        } else {
            entries.put(normalizedKey, value);
        }
    }

    public List<Object> getEntries(String key) {
        ArrayList values = new ArrayList();
        if(key == null) {
            // Iterating a synchronized map's entry set needs a lock on the map itself, because the
            // map's own locking covers single calls only.
            synchronized(entries) {
                for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
                    values.add(entry.getValue());
                }
            }
        } else {
            String normalizedKey = CacheKeys.normalizeKey(key);
            if(entries.containsKey(normalizedKey)) {
                values.add(entries.get(normalizedKey));
            }
        }
        // Null means a miss. Key null gives null unless the state is Full. A single key that was
        // not found gives null unless the state is Full, in which case it gives an empty list.
        // Example: key null with state Partial gives null even when entries exist.
        if((key != null || this.state == CacheState.Full) && (values.size() != 0 || this.state == CacheState.Full)) {
            return values;
        } else {
            return null;
        }
    }

    public void invalidate(String key) {
        if(key == null) {
            // Dropping everything swaps in a fresh map and marks the cache Empty.
            entries = Collections.synchronizedMap(new LinkedHashMap());
            state = CacheState.Empty;
        } else {
            String normalizedKey = CacheKeys.normalizeKey(key);
            // Removing one key works on a copy that is then swapped in, and marks the cache
            // Partial, so getEntries(null) returns null from then on.
            Map copy = CacheKeys.copyMap(entries);
            copy.remove(normalizedKey);
            entries = copy;
            state = CacheState.Partial;
        }
    }
}
