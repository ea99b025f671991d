package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.STATISTICS in mysql format: the indexes of the tables, which are their
 * primary keys (index PRIMARY).
 */
final class StatisticsTable extends AbstractTableMetadataBuilder
{
  public StatisticsTable(EntryStore store, ColumnMetadata[] columns)
  {
    super(store, columns);
  }

  @Override
  public ColumnAlterSpec build() throws Exception
  {
    List rows = new ArrayList();
    RowBuilder row = new DefaultRowBuilder();
    for (SchemaConnection conn : selectSchemas())
    {
      for (String table : selectTables(conn))
      {
        ColumnInfo3[] keys = new ColumnInfo3[0];
        try
        {
          keys = conn.connection.getPrimaryKeys(null, null, table);
        }
        catch (Exception ex)
        {
          logError(ex);
        }
        for (ColumnInfo3 key : keys)
        {
          row.put("TABLE_CATALOG", "def")
             .put("TABLE_SCHEMA", conn.schemaName)
             .put("TABLE_NAME", table)
             .put("NON_UNIQUE", "0")
             .put("INDEX_SCHEMA", conn.schemaName)
             .put("INDEX_NAME", "PRIMARY")
             .put("SEQ_IN_INDEX", String.valueOf(key.getOrdinal()))
             .put("COLUMN_NAME", key.getColumnName())
             .put("COLLATION", "A")
             .put("CARDINALITY", null)
             .put("SUB_PART", null)
             .put("PACKED", null)
             .put("NULLABLE", "")
             .put("INDEX_TYPE", "BTREE")
             .put("COMMENT", "")
             .put("INDEX_COMMENT", "");
          rows.add(row.build());
        }
      }
    }
    return new ResultSetImpl(rows, columns);
  }
}
