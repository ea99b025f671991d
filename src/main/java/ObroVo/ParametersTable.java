package ObroVo;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.PARAMETERS in mysql format: the parameters of the stored procedures, of
 * the procedure the query names when it names one.
 */
final class ParametersTable extends AbstractTableMetadataBuilder
{
  public ParametersTable(EntryStore store, ColumnMetadata[] columns)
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
      int position = 0;
      String procedure = null;
      for (ProcedureColumnInfo info : readProcedures(conn))
      {
        String mode = modeOf(info.getDirection());
        if (mode == null || (!StringUtils.isEmpty(tableName) && !StringUtils.equalsIgnoreCase(tableName, info.getProcedureName())))
        {
          continue;
        }
        position = StringUtils.equals(procedure, info.getProcedureName()) ? position + 1 : 1;
        procedure = info.getProcedureName();
        row.put("SPECIFIC_CATALOG", "def")
           .put("SPECIFIC_SCHEMA", conn.schemaName)
           .put("SPECIFIC_NAME", procedure)
           .put("ORDINAL_POSITION", String.valueOf(position))
           .put("PARAMETER_MODE", mode)
           .put("PARAMETER_NAME", info.getColumnName())
           .put("DATA_TYPE", MySqlTypes.getTypeName(info.getDataType(), info.getColumnSize(), false))
           .put("CHARACTER_MAXIMUM_LENGTH", String.valueOf(info.getColumnSize()))
           .put("NUMERIC_PRECISION", String.valueOf(info.getPrecision()))
           .put("NUMERIC_SCALE", String.valueOf(info.getScale()))
           .put("DTD_IDENTIFIER", MySqlTypes.getTypeName(info.getDataType(), info.getColumnSize(), true))
           .put("ROUTINE_TYPE", "PROCEDURE");
        rows.add(row.build());
      }
    }
    return new ResultSetImpl(rows, columns);
  }

  /** The parameter mode of a JDBC procedure column kind; null for the columns of its result. */
  private static String modeOf(int direction)
  {
    switch (direction)
    {
      case DatabaseMetaData.procedureColumnIn: return "IN";
      case DatabaseMetaData.procedureColumnInOut: return "INOUT";
      case DatabaseMetaData.procedureColumnOut: return "OUT";
      default: return null;
    }
  }
}
