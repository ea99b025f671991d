/*
 * Holds a static flag and a shared table; clearCache empties the table while holding the table's
 * own lock.
 */
package ObroVo;

import java.util.Hashtable;

class CacheRegistry extends HeaderBase {
    public static boolean enabled = false;
    private static final Hashtable cache = new Hashtable();

    public static void clearCache() {
        synchronized(cache) {
            cache.clear();
        }
    }
}
