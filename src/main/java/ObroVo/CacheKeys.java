package ObroVo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers of the metadata caches: the key that a name is stored under (names match without
 * regard to case) and the copy-on-write copy of an entry map.
 */
class CacheKeys {

	public static String normalizeKey(String name) {
		return name == null ? "" : name.toUpperCase();
	}

	public static Map copyMap(Map entries) {
		Map copy = Collections.synchronizedMap(new LinkedHashMap());
		synchronized (entries) {
			copy.putAll(entries);
		}
		return copy;
	}
}
