/*
 * Builds a DisassociateRequest message; execute only hands the work to the base class.
 * buildRequest checks the required inputs and fills a parameter table with three slots: a Target
 * lookup, the Relationship name and a RelatedEntities collection. It also adds one related-entity
 * entry for each index. It renders the table to XML with CrmXmlWriter and stores the request name
 * and body in properties.
 */
package ObroVo;

public class DisassociateRequest extends CrmMessageCommand implements Executable, ResponseCollector
{
    @Override
    public void execute(final OperationContext operationContext) throws ConnectorException2 {
        super.execute(operationContext);
    }
    
    @Override
    public String getText() {
        return "";
    }
    
    @Override
    protected void buildRequest(final OperationContext operationContext) throws ConnectorException2 {
        // The request is initialized with the operation kind "update".
        this.initRequest("DisassociateRequest", "update");
        AttributeNames.requireValue("targetid", operationContext.getInputParams());
        AttributeNames.requireValue("targetlogicalname", operationContext.getInputParams());
        AttributeNames.requireValue("relationshipname", operationContext.getInputParams());
        // The related-entity fields are checked with requireNonZero, while the target and
        // relationship fields use requireValue.
        AttributeNames.requireNonZero("relatedentityid", operationContext.getInputParams());
        AttributeNames.requireNonZero("relatedentitylogicalname", operationContext.getInputParams());
        final String targetId = normalizeId(operationContext.getStringParam("targetid"));
        final String targetLogicalName = operationContext.getStringParam("targetlogicalname");
        final ConnectionProperties2 params = operationContext.getParams();
        params.set("paramname", "Target", 0);
        params.set("paramtype", "Lookup", 0);
        params.set("paramvalue", targetId, 0);
        params.set("paramlogicalname", targetLogicalName, 0);
        final String relationshipName = operationContext.getStringParam("relationshipname");
        params.set("paramname", "Relationship", 1);
        params.set("paramtype", "Relationship", 1);
        params.set("paramvalue", relationshipName, 1);
        // relatedentityid is read as an integer and used as the number of related entities, so 2
        // makes the loop read indexes 0 and 1.
        final int relatedCount = operationContext.getIntParam("relatedentityid");
        params.set("paramname", "RelatedEntities", 2);
        params.set("paramtype", "EntityReferenceCollection", 2);
        for (int i = 0; i < relatedCount; ++i) {
            final String relatedName = operationContext.getIndexedParam("relatedentityname", i);
            final String relatedId = normalizeId(operationContext.getIndexedParam("relatedentityid", i));
            // Logical names are lower-cased, and IDs go through normalizeId like the target ID.
            final String relatedLogicalName = operationContext.getIndexedParam("relatedentitylogicalname", i).toLowerCase();
            // Related entries use their own keys (relatedid, relatedname, relatedLogicalname), so
            // index 0 or 1 here does not overwrite the paramname slots at the same index.
            params.set("relatedid", relatedId, i);
            params.set("relatedname", relatedName, i);
            params.set("relatedLogicalname", relatedLogicalName, i);
        }
        final String parametersXml = CrmXmlWriter.buildParameters(params);
        this.properties.set("requestname", "DisassociateRequest");
        // The rendered parameters replace {0} inside a b:Parameters element that declares the c
        // namespace.
        this.properties.set("requestbody", StringUtils.format("\n         <b:Parameters xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">             {0}\n         </b:Parameters>", new String[] { parametersXml }));
    }
}
