/*
 * Builds the body of a request that links one target record to a list of related records through a
 * named relationship. buildRequest checks the required inputs and writes three indexed parameter
 * slots (target, relationship, related-entity collection) into the context's parameter set. It
 * then fills the per-item related fields and renders everything with CrmXmlWriter into the
 * requestbody property. execute does nothing beyond the base class.
 */
package ObroVo;

public class AssociateRequest extends CrmMessageCommand implements Executable, ResponseCollector
{
    @Override
    public String getText() {
        return "";
    }
    
    @Override
    public void execute(final OperationContext request) throws ConnectorException2 {
        super.execute(request);
    }
    
    @Override
    protected void buildRequest(final OperationContext request) throws ConnectorException2 {
        this.initRequest("AssociateRequest", "update");
        // Target id, logical name and relationship name must be present; the two related-entity
        // keys go through requireNonZero instead, and relatedentityid is also read below as the
        // item count.
        CrmConnectionKeys.requireValue("targetid", request.getInputParams());
        CrmConnectionKeys.requireValue("targetlogicalname", request.getInputParams());
        CrmConnectionKeys.requireValue("relationshipname", request.getInputParams());
        CrmConnectionKeys.requireNonZero("relatedentityid", request.getInputParams());
        CrmConnectionKeys.requireNonZero("relatedentitylogicalname", request.getInputParams());
        final String targetName = normalizeId(request.getStringParam("targetid"));
        final String entityName = request.getStringParam("targetlogicalname");
        final String relationshipName = request.getStringParam("relationshipname");
        final ConnectionProperties2 parameters = request.getParams();
        // Slots 0, 1 and 2 of the name/type/value fields hold Target (a Lookup that also carries
        // its logical name), Relationship and RelatedEntities; the collection slot gets no value
        // of its own, and its members come from the related fields set in the loop.
        parameters.set("paramname", "Target", 0);
        parameters.set("paramtype", "Lookup", 0);
        parameters.set("paramvalue", targetName, 0);
        parameters.set("paramlogicalname", entityName, 0);
        parameters.set("paramname", "Relationship", 1);
        parameters.set("paramtype", "Relationship", 1);
        parameters.set("paramvalue", relationshipName, 1);
        final int count = request.getIntParam("relatedentityid");
        parameters.set("paramname", "RelatedEntities", 2);
        parameters.set("paramtype", "EntityReferenceCollection", 2);
        // The related fields are indexed from 0 on their own, so with a count of 2 the items land
        // at index 0 and 1 of relatedid, relatedname and relatedLogicalname. Logical names are
        // lower-cased, and ids pass through normalizeId like the target id.
        for (int i = 0; i < count; ++i) {
            final String name = request.getIndexedParam("relatedentityname", i);
            final String id = normalizeId(request.getIndexedParam("relatedentityid", i));
            final String logicalName = request.getIndexedParam("relatedentitylogicalname", i).toLowerCase();
            parameters.set("relatedid", id, i);
            parameters.set("relatedname", name, i);
            parameters.set("relatedLogicalname", logicalName, i);
        }
        final String content = CrmXmlWriter.buildParameters(parameters);
        this.properties.set("requestname", "AssociateRequest");
        // The rendered parameters fill placeholder {0} of a Parameters element template.
        this.properties.set("requestbody", StringUtils.format("\n         <b:Parameters xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">             {0}\n         </b:Parameters>", new String[] { content }));
    }
}
