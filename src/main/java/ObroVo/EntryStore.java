/*
 * Keeps schema-name-to-connection entries in a list, with synchronized lookup by name and
 * insert-or-replace.
 */
package ObroVo;

import java.util.ArrayList;

final class EntryStore {
  public final ArrayList<SchemaConnection> entries = new ArrayList<>();

  public synchronized SchemaConnection findEntry(String schemaName) {
    for (SchemaConnection entry: entries) {
      if (StringUtils.equals(schemaName, entry.schemaName)) {
        return entry;
      }
    }

    return null;
  }

  /**
   * Replaces the connection of an existing entry for the name, else appends one; Java's reentrant
   * monitors let it call findEntry while holding the lock.
   */
  public synchronized void putEntry(String schemaName, ValueHolder conn) {
    SchemaConnection entry = findEntry(schemaName);

    if (entry != null) {
      entry.connection = conn;
    }
    else {
      entry = new SchemaConnection();
      entry.schemaName = schemaName;
      entry.connection = conn;

      entries.add(entry);
    }
  }
}
