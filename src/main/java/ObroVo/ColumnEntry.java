package ObroVo;

/**
 * The description of one column of a CRM entity as ListColumns reports it. Flags are kept as
 * the "true"/"false" texts of the metadata.
 */
public class ColumnEntry {
  public String columnName;
  public String internalName;
  public String sourceColumnName;
  public String crmDisplayName;
  public String customizable;
  public String key = "false";
  public String readOnly;
  public String dbGenerated;
  public String pseudoColumn;
  public String nullableFlag;
  public String dataTypeName;
  public String dataSourceType;
  public String description;
  public String referenceName;
  public String referenceTo;
  public String references;
  public String values;
  public String columnSize;
  public String numericPrecision;
  public String numericScale;
  public String dateTimeBehavior;
  public String mappingAttribute;
  public String extraCombineKey;
  public String extraCombineType;
  public boolean hasCombineKey = false;
  public String combineKeySource;
}
