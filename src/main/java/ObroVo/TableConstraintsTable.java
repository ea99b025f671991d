package ObroVo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * INFORMATION_SCHEMA.TABLE_CONSTRAINTS in mysql format: the primary key and the foreign keys
 * of the tables.
 */
final class TableConstraintsTable extends AbstractTableMetadataBuilder
{
  public TableConstraintsTable(EntryStore store, ColumnMetadata[] columns)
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
        LinkedHashSet<String> constraints = new LinkedHashSet<String>();
        try
        {
          if (conn.connection.getPrimaryKeys(null, null, table).length > 0)
          {
            constraints.add("PRIMARY");
          }
        }
        catch (Exception ex)
        {
          logError(ex);
        }
        LinkedHashSet<String> foreign = new LinkedHashSet<String>();
        try
        {
          for (IndexColumn fk : conn.connection.getForeignKeys(null, null, table, 2))
          {
            foreign.add(fk.getConstraintName());
          }
        }
        catch (Exception ex)
        {
          logError(ex);
        }
        constraints.addAll(foreign);
        for (String name : constraints)
        {
          row.put("CONSTRAINT_CATALOG", "def")
             .put("CONSTRAINT_SCHEMA", conn.schemaName)
             .put("CONSTRAINT_NAME", name)
             .put("TABLE_SCHEMA", conn.schemaName)
             .put("TABLE_NAME", table)
             .put("CONSTRAINT_TYPE", foreign.contains(name) ? "FOREIGN KEY" : "PRIMARY KEY");
          rows.add(row.build());
        }
      }
    }
    return new ResultSetImpl(rows, columns);
  }
}
