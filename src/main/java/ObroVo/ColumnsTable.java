package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.COLUMNS in mysql format: the columns of the tables and views of the
 * databases, for the schema and table the query names when it names them.
 */
final class ColumnsTable extends AbstractTableMetadataBuilder
{
  public ColumnsTable(EntryStore store, ColumnMetadata[] columns)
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
        ColumnMetadata[] cols = new ColumnMetadata[0];
        try
        {
          cols = conn.connection.getTables(null, null, table);
        }
        catch (Exception ex)
        {
          logError(ex);
        }
        for (int i = 0; i < cols.length; i++)
        {
          ColumnMetadata col = cols[i];
          boolean text = MySqlTypes.getTypeName(col.getColumnType(), col.getMaxLength(), false).endsWith("char")
              || MySqlTypes.getTypeName(col.getColumnType(), col.getMaxLength(), false).endsWith("text");
          row.put("TABLE_CATALOG", "def")
             .put("TABLE_SCHEMA", conn.schemaName)
             .put("TABLE_NAME", table)
             .put("COLUMN_NAME", col.getColumnName())
             .put("ORDINAL_POSITION", String.valueOf(i + 1))
             .put("COLUMN_DEFAULT", null)
             .put("IS_NULLABLE", col.isNullable() ? "YES" : "NO")
             .put("DATA_TYPE", MySqlTypes.getTypeName(col.getColumnType(), col.getMaxLength(), false))
             .put("CHARACTER_MAXIMUM_LENGTH", text ? String.valueOf(col.getMaxLength()) : null)
             .put("CHARACTER_OCTET_LENGTH", text ? String.valueOf((long) col.getMaxLength() * CharacterSetsTable.MAX_LENGTH) : null)
             .put("NUMERIC_PRECISION", text ? null : String.valueOf(col.getPrecision()))
             .put("NUMERIC_SCALE", text ? null : String.valueOf(col.getScale()))
             .put("CHARACTER_SET_NAME", text ? CharacterSetsTable.CHARACTER_SET : null)
             .put("COLLATION_NAME", text ? CharacterSetsTable.COLLATION : null)
             .put("COLUMN_TYPE", MySqlTypes.getTypeName(col.getColumnType(), col.getMaxLength(), true))
             .put("COLUMN_KEY", col.isCurrency() ? "PRI" : "")
             .put("EXTRA", col.isAutoIncrement() ? "auto_increment" : "")
             .put("PRIVILEGES", col.isReadOnly() ? "select" : "select,insert,update,references")
             .put("COLUMN_COMMENT", col.getRemarks() == null ? "" : col.getRemarks());
          rows.add(row.build());
        }
      }
    }
    return new ResultSetImpl(rows, columns);
  }
}
