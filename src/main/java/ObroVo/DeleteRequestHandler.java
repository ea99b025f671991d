/*
 * Deletes a batch of records through a SOAP organization service. execute checks the required
 * settings, then buildDeleteBody fills one Delete request per entity from indexed settings and
 * wraps them all in a single batch. The batch is handed to the Organization.svc endpoint under
 * crmUrl. The parser from newRequest receives this handler and passes the per-request results to
 * accept, which reports each one to the operation context.
 */
package ObroVo;

import java.util.ArrayList;

public class DeleteRequestHandler extends BaseCrmRequest implements Executable, EntityConsumer {
   /**
    * {0} takes the entity's logical name and {1} its id, filled in that order from the array built
    * in buildDeleteBody.
    */
   private static String DELETE_TEMPLATE = "\n  <c:OrganizationRequest i:type=\"a:DeleteRequest\">\n    <a:Parameters>\n      <a:KeyValuePairOfstringanyType>\n        <b:key>Target</b:key>\n        <b:value i:type=\"a:EntityReference\">\n          <a:Id>{1}</a:Id>\n          <a:LogicalName>{0}</a:LogicalName>\n          <a:RelatedEntities xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\"/>\n        </b:value>\n      </a:KeyValuePairOfstringanyType>\n    </a:Parameters>\n    <a:RequestId i:nil=\"true\" />\n    <a:RequestName>Delete</a:RequestName>\n  </c:OrganizationRequest>";

   @Override
   public String getText() {
      return "";
   }

   @Override
   public void execute(OperationContext context) throws ConnectorException2 {
      this.initialize(context);
      AttributeNames.requireValue(AttributeNames.crmUrl, this.settings);
      AttributeNames.requireValue("_persist_serverversion", this.settings);
      AttributeNames.requireValue("entitycount", this.settings);
      AttributeNames.requireNonZero(AttributeNames.entityId, this.settings);
      AttributeNames.requireNonZero(AttributeNames.entitySet, this.settings);

      try {
         String body = this.buildDeleteBody(context);
         // The parser is created with this handler as its consumer, which is how parsed responses
         // reach accept.
         SoapConnection create = this.createRequest(this.newRequest());
         String crmBaseUrl = this.settings.getProperty(AttributeNames.crmUrl);
         create.setHeader(crmBaseUrl + "/XRMServices/2011/Organization.svc", body);
      } catch (ConnectorException2 e) {
         throw e;
      } catch (Exception e) {
         throw new ConnectorException2("CoreException", ExceptionUtil.getMessage(e), e);
      }
   }

   protected SoapConnection createRequest(XmlParserBase descr) {
      return SoapConnection.create(this.settings, descr, this.connection);
   }

   // one delete request per entity, wrapped into a single batch
   protected String buildDeleteBody(OperationContext context) throws ConnectorException2 {
      // Index i from 0 to entitycount-1 reads the i-th entitySet and entityId values; with a count
      // of 0 the loop adds nothing and an empty batch is wrapped.
      int entityCount = StringUtils.toInt(this.settings.getProperty("entitycount"), 0);
      StringBuilder deleteRequests = new StringBuilder();

      for(int i = 0; i < entityCount; ++i) {
         String entitySet = this.settings.getProperty(AttributeNames.entitySet, i);
         String entityId = this.settings.getProperty(AttributeNames.entityId, i);
         deleteRequests.append(StringUtils.format(DELETE_TEMPLATE, new String[]{entitySet, entityId}));
      }

      return this.wrapExecuteMultiple(deleteRequests.toString());
   }

   protected XmlParserBase newRequest() {
      return XmlParserBase.createExecuteMultipleResponseParser(this);
   }

   @Override
   public void accept(Object object) throws ConnectorException2 {
      // Each result completes one request on the context, so a batch of two deletes gives two
      // completeRequest calls; errorcode and errormessage are set only for failed results.
      ArrayList responses = (ArrayList)object;

      for(int i = 0; i < responses.size(); ++i) {
         OperationResult response = (OperationResult)responses.get(i);
         if (response.success) {
            this.context.setStringParam("success", "true");
         } else {
            this.context.setStringParam("success", "false");
            this.context.setStringParam("errorcode", response.errorCode);
            this.context.setStringParam("errormessage", response.errorMessage);
         }

         this.context.completeRequest();
      }

   }
}
