/*
 * Builds an ExecuteWorkflow request that runs a workflow against one record. buildRequest checks
 * that the entity and workflow ids are present, normalizes them, writes them as two indexed typed
 * parameters, and renders them into the Parameters XML stored as the request body. Sending the
 * request is left to the inherited execute.
 */
package ObroVo;

public class WorkflowExecutionAction extends CrmMessageCommand implements Executable, ResponseCollector {
   @Override
   public String getText() {
      return "";
   }

   @Override
   public void execute(OperationContext context) throws ConnectorException2 {
      super.execute(context);
   }

   @Override
   protected void buildRequest(OperationContext context) throws ConnectorException2 {
      // Both ids are checked before any property is set, so a missing id fails without a partial
      // request.
      AttributeNames.requireValue(AttributeNames.entityId, context.getInputParams());
      AttributeNames.requireValue("workflowid", context.getInputParams());
      this.properties.set("requestname", "ExecuteWorkflow");
      String entityId = normalizeId(context.getStringParam("entityid"));
      String workflowId = normalizeId(context.getStringParam("workflowid"));
      ConnectionProperties2 properties = context.getParams();
      // Index 0 carries EntityId and index 1 WorkflowId; each index holds a matching name, type
      // and value triple that buildParameters renders together.
      properties.set("paramname", "EntityId", 0);
      properties.set("paramtype", "uniqueidentifier", 0);
      properties.set("paramvalue", entityId, 0);
      properties.set("paramname", "WorkflowId", 1);
      properties.set("paramtype", "uniqueidentifier", 1);
      properties.set("paramvalue", workflowId, 1);
      String parameters = CrmXmlWriter.buildParameters(properties);
      // The rendered parameters go inside a Parameters element that declares the c prefix the
      // generic collection types use.
      this.properties.set("requestbody", StringUtils.format("\n         <b:Parameters xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">             {0}\n         </b:Parameters>", new String[]{parameters}));
   }
}
