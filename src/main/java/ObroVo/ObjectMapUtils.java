/*
 * Static helpers that forward to Object monitor methods and to Map calls.
 */
package ObroVo;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
 * Common operations for monitors, maps and results of map operations.
 */
class ObjectMapUtils {

	public static void notifyMonitor(Object monitor) {
		monitor.notifyAll();
	}

	/**
	 * The caller must hold the monitor's lock, as Object.wait requires. An interrupt ends the wait
	 * silently.
	 */
	public static void waitMonitor(Object monitor, int timeoutInMs) {
		try {
			monitor.wait(timeoutInMs);
		} catch (InterruptedException e) {
			// Do nothing
		}
	}

	public static Object mapGet(Map map, Object key) {
		return map.get(key);
	}

	public static void mapPut(Map map, Object key, Object value) {
		map.put(key, value);
	}

	public static ValueCursor keyIterator(Map map) {
		// A Hashtable is cloned first, so the iterator walks a snapshot of its keys; other maps
		// are iterated live.
		if (map instanceof Hashtable) {
			map = (Map) ((Hashtable) map).clone();
		}
		return wrapIterator(map.keySet());
	}

	public static ValueCursor wrapIterator(Collection col) {
		return new IteratorAdapter(col.iterator());
	}

	public static int mapSize(Map map) {
		return map.size();
	}
}
