package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.SCHEMATA in mysql format: one row for each database of the server.
 */
final class SchemataTable extends AbstractTableMetadataBuilder
{
  public SchemataTable(EntryStore store, ColumnMetadata[] columns)
  {
    super(store, columns);
  }

  @Override
  public ColumnAlterSpec build() throws Exception
  {
    List rows = new ArrayList();
    RowBuilder row = new DefaultRowBuilder();
    for (SchemaConnection schema : getStore().entries)
    {
      row.put("CATALOG_NAME", "def")
         .put("SCHEMA_NAME", schema.schemaName)
         .put("DEFAULT_CHARACTER_SET_NAME", CharacterSetsTable.CHARACTER_SET)
         .put("DEFAULT_COLLATION_NAME", CharacterSetsTable.COLLATION)
         .put("SQL_PATH", null);
      rows.add(row.build());
    }
    return new ResultSetImpl(rows, columns);
  }
}
