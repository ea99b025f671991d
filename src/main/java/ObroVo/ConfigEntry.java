package ObroVo;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A procedure that defines new tables (one of the connection's CreateSchemaProcedures), made from
 * the rows of its parameters that DatabaseMetadataHelper.listProcedures lists: the procedure's
 * name and description and its input parameters with their type, default, list of values, whether
 * each is required and its description.
 */
class ConfigEntry {
  public final String name;
  public final String description;
  public final List<Parameter> parameters = new ArrayList<>();

  private ConfigEntry(String name, String description) {
    this.name = name;
    this.description = description;
  }

  /**
   * The procedure of the rows, or null when there are no rows or they name no procedure. Only the
   * input parameters (IN, INOUT or of unknown direction) are kept.
   */
  public static ConfigEntry fromMaps(HashMap[] rows) {
    if (rows == null || rows.length == 0) {
      return null;
    }

    String procedureName = text(rows[0].get("ProcedureName"));
    if (StringUtils.isNullOrEmpty(procedureName)) {
      return null;
    }

    ConfigEntry entry = new ConfigEntry(procedureName, text(rows[0].get("ProcedureDescription")));
    for (HashMap row : rows) {
      if (row == null) {
        continue;
      }

      Object direction = row.get("Direction");
      int dir = direction instanceof Integer ? (Integer) direction : DatabaseMetaData.procedureColumnUnknown;
      if (dir != DatabaseMetaData.procedureColumnIn && dir != DatabaseMetaData.procedureColumnInOut && dir != DatabaseMetaData.procedureColumnUnknown) {
        continue;
      }

      String values = text(row.get("Values"));
      entry.parameters.add(new Parameter(text(row.get("ColumnName")), text(row.get("DataTypeName")), text(row.get("Default")),
          StringUtils.isNullOrEmpty(values) ? null : values.split("\\s*,\\s*"), Boolean.TRUE.equals(row.get("IsRequired")), text(row.get("Description"))));
    }

    return entry;
  }

  private static String text(Object value) {
    return value == null ? "" : value.toString();
  }

  @Override
  public String toString() {
    return this.name;
  }

  static class Parameter {
    public final String name;
    public final String dataType;
    public final String defaultValue;
    public final String[] values;
    public final boolean required;
    public final String description;

    Parameter(String name, String dataType, String defaultValue, String[] values, boolean required, String description) {
      this.name = name;
      this.dataType = dataType;
      this.defaultValue = defaultValue;
      this.values = values;
      this.required = required;
      this.description = description;
    }
  }
}
