package ObroVo;

import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What a connection knows about the rows it keeps of tables: for each table the time its rows
 * were last changed through the connection. invalidate marks the kept rows of a table as out of
 * date; isCurrent tells whether rows kept at a time are still up to date.
 */
class TableCache
{
	private static final Map<CoreConnection, TableCache> CACHES = new WeakHashMap<CoreConnection, TableCache>();

	private final Hashtable<String, Long> changed = new Hashtable<String, Long>();

	/** The cache of the connection; null when it has none and create is not set. */
	public static synchronized TableCache getCache(CoreConnection connection, boolean create)
	{
		TableCache cache = CACHES.get(connection);
		if (cache == null && create)
		{
			cache = new TableCache();
			CACHES.put(connection, cache);
		}
		return cache;
	}

	public void invalidate(String tableName)
	{
		this.changed.put(tableName.toLowerCase(), Long.valueOf(System.currentTimeMillis()));
	}

	/** True when the rows of the table kept at that time (in milliseconds) were not changed since. */
	public boolean isCurrent(String tableName, long keptAt)
	{
		Long last = this.changed.get(tableName.toLowerCase());
		return last == null || last.longValue() < keptAt;
	}
}
