/*
 * Caches metadata entries for a connection in two kinds of store. Table caches are held per type,
 * keyed by upper-cased type name and built once in the constructor from the names the options'
 * provider lists. Procedures go in a single map keyed by normalized catalog name, with its own
 * CacheState. Callers add entries with addEntry, mark completeness with setCacheState and read
 * with getEntries, which returns null whenever the cache cannot show it holds the whole answer.
 * Both maps are synchronized LinkedHashMaps, so iteration happens under the map's lock and
 * insertion order is kept.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MetaDataCache {
		
	/**
	 * Tracks completeness of procedureCache only; each KeyedValueCache keeps its own state field.
	 */
	private CacheState cacheState;
	private StringRecord connection;
	private Map<String, Object> procedureCache;
	private QueryClauseState options;
	private Map<String, KeyedValueCache> tableCache;
	 

	MetaDataCache(StringRecord collate, QueryClauseState scrollable) {
		connection = collate;
		options = scrollable;
		cacheState = CacheState.Empty;
		procedureCache = Collections.synchronizedMap(new	LinkedHashMap<String, Object>());
		tableCache = Collections.synchronizedMap(new LinkedHashMap<String, KeyedValueCache>());
		NameListProvider ckey = options.source;
				
		String[] tables = ckey.getKeys();
		for (int i = 0; i < tables.length; i++) {
			// Key names and value names go into the same map, so a value name that upper-cases to
			// an existing key replaces the cache created for that key.
			tableCache.put(tables[i].toUpperCase(), new KeyedValueCache(tables[i], options));
		}
		String[] views = ckey.getValueNames();
		for (int i = 0; i < views.length; i++) {
			tableCache.put(views[i].toUpperCase(),   new KeyedValueCache(views[i], options));
		}
 	}
	
	/**
	 * With a null pattern every value is returned; otherwise at most the one entry stored under
	 * the normalized pattern. Null means the answer may be incomplete: a null pattern on a cache
	 * that is not Full, or a miss on a cache that is not Full. A miss on a Full cache yields an
	 * empty list instead.
	 */
	private static List<Object> collectEntries(CacheState entryCacheState, String pattern, Map entries) {
		List<Object> filteredEntries = new ArrayList<Object>();

		if (pattern == null) {
			// Iterating a view of a synchronizedMap requires holding the map's own lock.
			synchronized (entries) {
				Set<Map.Entry> entryMap = entries.entrySet();
		        for (Map.Entry<String,Object> entry : entryMap) {
		        	filteredEntries.add(entry.getValue());
		        }
			}
		} else {
			String key = CacheKeys.normalizeKey(pattern);
			if (entries.containsKey(key)) 
				filteredEntries.add(entries.get(key));
		}

		if (pattern == null && entryCacheState != CacheState.Full) {
			return null;
		}

		if ((filteredEntries.size() == 0) && ((entryCacheState != CacheState.Full)))
			return null;

		return filteredEntries;
	}

	public StringRecord getConnection() {
		return connection;
	}
	
	public void invalidateEntries(EntryType entryType, String pattern) {
		// Table and view invalidation is delegated to the cache registered under TABLE or VIEW; a
		// type with no such cache is silently ignored.
		if (entryType == EntryType.Tables) {
			if (tableCache.containsKey("TABLE")) {
				KeyedValueCache cache = tableCache.get("TABLE");
				cache.invalidate(pattern);
		    }
			return;
		}

		if (entryType == EntryType.Views) {
			if (tableCache.containsKey("VIEW")) {
				KeyedValueCache cache = tableCache.get("VIEW");
				cache.invalidate(pattern);
			}
			return;
		}

		if (entryType == EntryType.Procedures) {
			if (pattern != null) {
				// Specific pattern? Then we just remove the entry matching it.
				String key = CacheKeys.normalizeKey(pattern);
				// The entry is removed from a copy that then replaces the field. The state drops
				// to Partial because the map no longer holds everything.
				Map entries = CacheKeys.copyMap(procedureCache);
				entries.remove(key);
				procedureCache = entries;
				this.cacheState = CacheState.Partial; // It isn't complete anymore ...				
			}
			else {
				// Everything? Well, we need to clean the entire cache:
				procedureCache = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
				this.cacheState = CacheState.Empty;
			}
			return;
		}
	}
	
	/**
	 * A cache already Full is never downgraded. For tables, schemaPatterns picks which type caches
	 * change, e.g. {"view"} touches only VIEW, while a null array or a null first element selects
	 * all of them.
	 */
	public void setCacheState(EntryType entryType, CacheState newCacheState, String[]schemaPatterns) {
		if (entryType == EntryType.Tables) {
						
			List<KeyedValueCache> selectedCaches = selectTables(schemaPatterns);
			for (KeyedValueCache cache : selectedCaches) {
				if (cache.state != CacheState.Full) { 
					cache.state = newCacheState;
				}
			}
		} else if (entryType == EntryType.Procedures) {
			if (this.cacheState != CacheState.Full)
				this.cacheState = newCacheState;
		}
	}
	
	/**
	 * Table entries are routed by their table type, which defaults to TABLE when null. A type with
	 * no cache built in the constructor is rejected with IllegalArgumentException.
	 */
	public void addEntry(EntryType entryType, String catalogName, Object entry) {
			
		if (entryType == EntryType.Tables) {
			KeyedValueCache cache = null;
			TableInfo tableInfo = (TableInfo) entry;
			String tableKey = tableInfo.getTableType();
			if (tableKey == null) tableKey = "TABLE";
			tableKey = tableKey.toUpperCase();
			
			if (!tableCache.containsKey(tableKey))
				throw new IllegalArgumentException("The table type '" + tableKey + "' is not supported!");
					
			cache = tableCache.get(tableKey);
			cache.addEntry(catalogName, entry);
			return;
		} 
		if (entryType == EntryType.Procedures) {
			String key = CacheKeys.normalizeKey(catalogName);
			// Removing before re-inserting moves a replaced procedure to the end of the
			// LinkedHashMap's insertion order; a plain put would keep its old position.
			if (procedureCache.containsKey(key)) {
				procedureCache.remove(key);
				procedureCache.put(key, entry);				
			} else procedureCache.put(key, entry);
			return;			
		}		
	}
	
	public List<Object> getEntries(EntryType entryType, String catalogPattern, String[] params) {
		if (entryType == EntryType.Procedures) return getProcedureEntries(catalogPattern);
		if (entryType == EntryType.Tables) return getTableEntries(catalogPattern, params);
		// Any other entry type returns null, which callers cannot tell apart from an incomplete
		// cache.
		return null;
	}
	
	private List<KeyedValueCache> selectTables(String[] schemaPatterns) {
		List<KeyedValueCache> selectedTables = new ArrayList<KeyedValueCache>();
			 	
		// Only the first pattern is tested for null to select everything; otherwise each pattern
		// is upper-cased and names with no cache are skipped.
		if (schemaPatterns == null || schemaPatterns[0] == null ) {						
			synchronized(tableCache) {
				Set<Map.Entry<String, KeyedValueCache>> entrySet = tableCache.entrySet();				
				for (Map.Entry<String, KeyedValueCache> item : entrySet) {
					KeyedValueCache cache = item.getValue();
					selectedTables.add(cache);
				}
			}
		} 
		else {
			for (int i = 0; i < schemaPatterns.length; i++) {
				String key = schemaPatterns[i].toUpperCase();
				if (tableCache.containsKey(key))
					selectedTables.add(tableCache.get(key));
			}			
		}
		return selectedTables;
	}

	private List<Object> getProcedureEntries(String schemaPattern) {
		return collectEntries(cacheState, schemaPattern, procedureCache);
	}
	
	/**
	 * Gathers entries from each requested type cache in order, where null tableTypes means every
	 * type in insertion order. Unknown types are skipped, but if any cache answers null the whole
	 * result is null, so a partial list is never returned.
	 */
	private List<Object> getTableEntries(String catalogPattern, String[] tableTypes) {
		List<Object> allTables = new ArrayList<Object>();

		// Lets see what kinds of tables we need:
		List<String> typesRequired = new ArrayList<String>();

		String[] requiredTypes = tableTypes;
		if (requiredTypes == null) {
			// all types.
			Set<Map.Entry<String, KeyedValueCache>> allKeys = 
					tableCache.entrySet();
			synchronized(tableCache) {
				for (Map.Entry<String, KeyedValueCache> entry : allKeys) {
					typesRequired.add(entry.getKey());
				}
			}
		} else {
			for (int i = 0; i < requiredTypes.length; i++) {
				typesRequired.add(requiredTypes[i].toUpperCase());
			}
		}

		for (int i = 0; i < typesRequired.size(); i++) {
			String entryKey = typesRequired.get(i);
			if (tableCache.containsKey(entryKey)) {
				KeyedValueCache cache = tableCache.get(entryKey);
				List<Object> tableInfo = cache.getEntries(catalogPattern);
				
				// Well, the cache is incomplete!
				if (tableInfo == null) return null;

				allTables.addAll(tableInfo);
			}
		}
		return allTables;
	}
	
	public MetaDataCache copyCache() {
		// The constructor's freshly built table caches are replaced by a copyMap of this cache's
		// maps, and cacheState is carried over.
		MetaDataCache clone = new MetaDataCache(connection, options);
		
		clone.tableCache = CacheKeys.copyMap(tableCache);
		clone.cacheState = cacheState;
			
		clone.procedureCache = CacheKeys.copyMap(procedureCache);
				
		return clone;		
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Delegates to copyCache, so no CloneNotSupportedException is ever thrown here.
		return this.copyCache();
	}

}
