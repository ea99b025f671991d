/*
 * Table event callbacks for each table's column flag array and for each column's full definition:
 * type, length, scale, default, comment and nullability.
 */
package ObroVo;

public abstract interface TableDefinitionHandler extends TableEventHandler
{
  public abstract void onColumnFlags(int tableId, int columnCount, boolean[] flags);

  public abstract void onColumnDefinition(String catalog, String table, String column, int dataType, String typeName, long length, int scale, String defaultValue, String comment, boolean nullable);
}
