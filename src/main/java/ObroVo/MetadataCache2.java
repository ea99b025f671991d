/*
 * Caches catalog metadata per schema: each normalized schema name maps to a MetaDataCache holding
 * entries per EntryType. putEntry fills the map, while invalidate and the mark methods drop
 * entries or change their state. loadMetadata answers lookups, returning null for anything the
 * cache cannot answer fully so the caller can go back to the source. The state field records how
 * complete the schema list itself is, and the clause state shared with every entry can relax the
 * checks for table lookups.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

class MetadataCache2 {
   private CatalogInfo connectionInfo;
   /**
    * Completeness of the schema list itself; nothing in this class raises it to Full, so that
    * comes from writers of this public field.
    */
   public CacheState state;
   private QueryClauseState clauses;
   /**
    * Keyed by CacheKeys.normalizeKey of the schema name; the LinkedHashMap keeps schemas in
    * insertion order for snapshots and results.
    */
   private Map<String,MetaDataCache> schemaEntries;

   public MetadataCache2(CatalogInfo connectionInfo, QueryClauseState clauses) {
      this.connectionInfo = connectionInfo;
      this.clauses = clauses;
      this.state = CacheState.Empty;
      this.schemaEntries = Collections.synchronizedMap(new LinkedHashMap());
   }

   public CatalogInfo getConnectionInfo() {
      return this.connectionInfo;
   }

   /**
    * Dropping all schemas resets state to Empty. Dropping one cached schema removes it from a copy
    * of the map, installs the copy and marks the list Partial; an unknown schema changes nothing.
    * For other kinds, a null schema invalidates the named entries in every cached schema.
    */
   public void invalidate(EntryType kind, String schema, String name) {
      if (kind == EntryType.Schemas) {
         if (schema == null) {
            this.schemaEntries = Collections.synchronizedMap(new LinkedHashMap());
            this.state = CacheState.Empty;
         } else {
            String key = CacheKeys.normalizeKey(schema);
            if (this.schemaEntries.containsKey(key)) {
               Map entries = CacheKeys.copyMap(this.schemaEntries);
               entries.remove(key);
               this.schemaEntries = entries;
               this.state = CacheState.Partial;
            }
         }
      } else if (schema == null) {
         Iterator iterator = this.snapshotSchemas().iterator();

         while(iterator.hasNext()) {
            MetaDataCache entry = (MetaDataCache)iterator.next();
            entry.invalidateEntries(kind, name);
         }
      } else {
         MetaDataCache entry = this.getSchema(schema);
         if (entry != null) {
            entry.invalidateEntries(kind, name);
         }
      }

   }

   /**
    * Returns null when the normalized schema key is absent.
    */
   public MetaDataCache getSchema(String schema) {
      MetaDataCache entry = null;
      String key = CacheKeys.normalizeKey(schema);
      if (this.schemaEntries.containsKey(key)) {
         entry = this.schemaEntries.get(key);
      }

      return entry;
   }

   // Copies the entries under the map's lock so callers can iterate without holding it.
   private List<MetaDataCache> snapshotSchemas() {
      ArrayList snapshot = new ArrayList();
      synchronized(this.schemaEntries) {
         Iterator iterator = this.schemaEntries.entrySet().iterator();

         while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            snapshot.add((MetaDataCache)entry.getValue());
         }
      }

      return snapshot;
   }

   public void markTablesState(String schema, String[] tables, CacheState newState) {
      this.updateState(EntryType.Tables, newState, schema, tables);
   }

   public void markProceduresState(String schema, CacheState newState) {
      this.updateState(EntryType.Procedures, newState, schema, null);
   }

   /**
    * For Schemas, name is the schema and value must be a StringRecord. A replaced schema is
    * removed before being put back, so it moves to the end of the insertion order and its old
    * entries are discarded. Other kinds go into their schema's entry, which is created when
    * missing from the connection name (if known) and the schema name; creating it leaves state
    * unchanged.
    */
   public void putEntry(EntryType kind, String schema, String name, Object value) {
      if (kind == EntryType.Schemas) {
         String key = CacheKeys.normalizeKey(name);
         if (!this.schemaEntries.containsKey(key)) {
            this.schemaEntries.put(key, new MetaDataCache((StringRecord)value, this.clauses));
         } else {
            this.schemaEntries.remove(key);
            this.schemaEntries.put(key, new MetaDataCache((StringRecord)value, this.clauses));
         }
      } else {
         MetaDataCache entry = null;
         String key = CacheKeys.normalizeKey(schema);
         if (this.schemaEntries.containsKey(key)) {
            entry = this.schemaEntries.get(key);
         } else {
            entry = new MetaDataCache(new StringRecord(this.connectionInfo == null ? null : this.connectionInfo.getName(), schema, null), this.clauses);
            this.schemaEntries.put(key, entry);
         }

         entry.addEntry(kind, name, value);
      }

   }

   /**
    * A null result means the cache cannot answer, while an empty list is an answer. Without a
    * schema, the lookup needs state Full. With a schema, the cached entry is used, and a missing
    * schema yields null unless state is Full, in which case the result is empty. Example: schema
    * "hr" absent with state Partial gives null, and with state Full gives an empty list.
    */
   public List<Object> loadMetadata(EntryType kind, String schema, String name, String[] filters) {
      ArrayList schemas = new ArrayList();
      Iterator iterator;
      if (schema == null) {
         schemas.addAll(this.snapshotSchemas());
      } else {
         MetaDataCache entry = this.getSchema(schema);
         if (entry != null) {
            schemas.add(entry);
         }
      }

      if (EntryType.Schemas == kind) {
         if (schema == null && this.state != CacheState.Full) {
            return null;
         } else if (schemas.size() == 0 && this.state != CacheState.Full) {
            return null;
         } else {
            ArrayList result = new ArrayList();
            iterator = schemas.iterator();

            while(iterator.hasNext()) {
               MetaDataCache entry = (MetaDataCache)iterator.next();
               result.add(entry.getConnection());
            }

            return result;
         }
      } else {
         // Table lookups skip the schema completeness checks when the clause state is full.
         if (this.clauses.selectClause != CacheState.Full || kind != EntryType.Tables) {
            if (schema == null && this.state != CacheState.Full) {
               return null;
            }

            if (schemas.size() == 0 && this.state != CacheState.Full) {
               return null;
            }
         }

         ArrayList result = new ArrayList();
         iterator = schemas.iterator();

         while(iterator.hasNext()) {
            MetaDataCache entry = (MetaDataCache)iterator.next();
            // One schema that cannot answer makes the whole lookup null, discarding what earlier
            // schemas returned.
            List entries = entry.getEntries(kind, name, filters);
            if (entries == null) {
               return null;
            }

            result.addAll(entries);
         }

         return result;
      }
   }

   /**
    * The copy shares connectionInfo and clauses with this cache and gets its own map object from
    * CacheKeys.copyMap.
    */
   public MetadataCache2 copy() {
      MetadataCache2 copy = new MetadataCache2(this.connectionInfo, this.clauses);
      copy.state = this.state;
      copy.schemaEntries = CacheKeys.copyMap(this.schemaEntries);
      return copy;
   }

   /**
    * A null schema applies the new state to every cached schema; an unknown schema is ignored.
    */
   private void updateState(EntryType kind, CacheState newState, String schema, String[] tables) {
      if (schema == null) {
         Iterator iterator = this.snapshotSchemas().iterator();

         while(iterator.hasNext()) {
            MetaDataCache entry = (MetaDataCache)iterator.next();
            entry.setCacheState(kind, newState, tables);
         }
      } else {
         MetaDataCache entry = this.getSchema(schema);
         if (entry != null) {
            entry.setCacheState(kind, newState, tables);
         }
      }

   }

   /**
    * Delegates to copy, so it never throws CloneNotSupportedException.
    */
   @Override
   public Object clone() throws CloneNotSupportedException {
      return this.copy();
   }
}
