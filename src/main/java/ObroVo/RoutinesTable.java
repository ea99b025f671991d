package ObroVo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * INFORMATION_SCHEMA.ROUTINES in mysql format: the stored procedures of the databases.
 */
final class RoutinesTable extends AbstractTableMetadataBuilder
{
  public RoutinesTable(EntryStore store, ColumnMetadata[] columns)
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
      LinkedHashSet<String> names = new LinkedHashSet<String>();
      for (ProcedureColumnInfo info : readProcedures(conn))
      {
        names.add(info.getProcedureName());
      }
      for (String name : names)
      {
        row.put("SPECIFIC_NAME", name)
           .put("ROUTINE_CATALOG", "def")
           .put("ROUTINE_SCHEMA", conn.schemaName)
           .put("ROUTINE_NAME", name)
           .put("ROUTINE_TYPE", "PROCEDURE")
           .put("DATA_TYPE", "")
           .put("ROUTINE_BODY", "SQL")
           .put("ROUTINE_DEFINITION", null)
           .put("EXTERNAL_NAME", null)
           .put("EXTERNAL_LANGUAGE", null)
           .put("PARAMETER_STYLE", "SQL")
           .put("IS_DETERMINISTIC", "NO")
           .put("SQL_DATA_ACCESS", "CONTAINS SQL")
           .put("SQL_PATH", null)
           .put("SECURITY_TYPE", "DEFINER")
           .put("SQL_MODE", "")
           .put("ROUTINE_COMMENT", "")
           .put("DEFINER", "")
           .put("CHARACTER_SET_CLIENT", CharacterSetsTable.CHARACTER_SET)
           .put("COLLATION_CONNECTION", CharacterSetsTable.COLLATION)
           .put("DATABASE_COLLATION", CharacterSetsTable.COLLATION);
        rows.add(row.build());
      }
    }
    return new ResultSetImpl(rows, columns);
  }
}
