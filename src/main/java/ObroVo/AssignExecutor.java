/*
 * Assigns one CRM record to a new owner. execute copies Id, assigneeId and a normalised assignee
 * type into the shared properties, resolves the table's entity set name, and runs the assign
 * operation through the context.
 */
package ObroVo;

public class AssignExecutor extends CrmCommandBase implements Executable {
  @Override
  public String getText() {
    return "";
  }

  @Override
  public void execute(OperationContext context) throws ConnectorException2 {
    initialize(context);
    ensureSession();
    this.setConnectionProperty("Assign", "update");
    try {
      String table = "", assigneetype = "";
      properties.set("Id", context.getStringParam("Id"));
      properties.set("assigneeId", context.getStringParam("assigneeId"));
      assigneetype = context.getStringParam("assigneetype");
      // "systemuser" becomes "User" and "team" becomes "Team", matched without regard to case; any
      // other value is passed on unchanged.
      if (StringUtils.equalsIgnoreCase("systemuser", assigneetype)) {
        assigneetype = "User";
      } else if (StringUtils.equalsIgnoreCase("team", assigneetype)) {
        assigneetype = "Team";
      }
      properties.set("assigneetype", assigneetype);
      table = context.getStringParam("table");
      // The logical table name from the parameters is replaced by its entity set name from the
      // metadata cache.
      properties.set("entityset", metadataCache.getEntitySetName(table));
      ((CrmExecutor) context).executeWith(messageBuilder.getAssignOperation(),
        properties);
    } catch (ConnectorException2 ex) {
      translateException(ex);
    }
  }
}
