/*
 * Callback contract for a stream of replication events: table-id mappings, column names and types
 * by index, and begin, row data with position and event type, and commit for each table id.
 */
package ObroVo;

public abstract interface ReplicationEventListener extends ExtractCallback
{
  public abstract void onTableMap(String schemaName, int tableId, String tableName);

  public abstract void onColumnName(int index, String name);

  public abstract void onColumnType(int index, String type);

  public abstract void onBegin(int tableId);

  public abstract void onRowData(int tableId, long position, int eventType, byte[] data);

  public abstract void onCommit(int tableId);
}
