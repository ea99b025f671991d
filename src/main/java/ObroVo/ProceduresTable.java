package ObroVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * mysql.proc: the stored procedures of the databases with their parameter lists.
 */
final class ProceduresTable extends AbstractTableMetadataBuilder
{
  public ProceduresTable(EntryStore store, ColumnMetadata[] columns)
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
      LinkedHashMap<String, StringBuilder> parameters = new LinkedHashMap<String, StringBuilder>();
      for (ProcedureColumnInfo info : readProcedures(conn))
      {
        StringBuilder list = parameters.get(info.getProcedureName());
        if (list == null)
        {
          list = new StringBuilder();
          parameters.put(info.getProcedureName(), list);
        }
        String mode = info.getDirection() == java.sql.DatabaseMetaData.procedureColumnIn ? "IN"
            : info.getDirection() == java.sql.DatabaseMetaData.procedureColumnInOut ? "INOUT"
            : info.getDirection() == java.sql.DatabaseMetaData.procedureColumnOut ? "OUT" : null;
        if (mode != null)
        {
          list.append(list.length() > 0 ? ", " : "").append(mode).append(' ').append(info.getColumnName()).append(' ')
              .append(MySqlTypes.getTypeName(info.getDataType(), info.getColumnSize(), true));
        }
      }
      for (String name : parameters.keySet())
      {
        row.put("db", conn.schemaName)
           .put("name", name)
           .put("type", "PROCEDURE")
           .put("specific_name", name)
           .put("language", "SQL")
           .put("sql_data_access", "CONTAINS_SQL")
           .put("is_deterministic", "NO")
           .put("security_type", "DEFINER")
           .put("param_list", parameters.get(name).toString())
           .put("returns", "")
           .put("body", "")
           .put("definer", "")
           .put("comment", "")
           .put("character_set_client", CharacterSetsTable.CHARACTER_SET)
           .put("collation_connection", CharacterSetsTable.COLLATION)
           .put("db_collation", CharacterSetsTable.COLLATION);
        rows.add(row.build());
      }
    }
    return new ResultSetImpl(rows, columns);
  }
}
