package ObroVo;

/*
 * One change reported by RetrieveEntityChanges: its type (NewOrUpdated or RemoveOrDeleted), the id,
 * logical name and row version of the record, and its attributes as keys with their values and
 * formatted texts.
 */
public class EntityChange {
  public String type = "";
  public String id = "";
  public String logicalName = "";
  public String rowVersion = "";
  public String[] keys = new String[0];
  public String[] values = new String[0];
  public String[] cellTexts = new String[0];
}
