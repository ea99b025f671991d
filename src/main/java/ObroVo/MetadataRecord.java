package ObroVo;

/*
 * One entity as RetrieveAllEntities lists it: schema and logical names, primary id attribute,
 * display name (the user's label and the localized one), description and change tracking.
 */
public class MetadataRecord {
  public String schemaName = "";
  public String logicalName = "";
  public String primaryIdAttribute = "";
  public String displayName = "";
  public String localizedDisplayName = "";
  public String description = "";
  public String changeTrackingEnabled = "";

  /** The entity set that the tables are named by: its schema name (LogicalNameResolver maps it to the logical name). */
  public String getEntitySet() {
    return schemaName;
  }
}
