/*
 * Sends a batch of assign requests to a CRM organization service and turns the per-item results
 * into output rows. execute checks the required settings, builds one AssignRequest element per
 * indexed entity, wraps them in the executeMultipleXml template and passes the endpoint URL and
 * body to a SoapConnection whose response parser is created with this instance. accept takes a
 * list of OperationResult objects and publishes one row per result through the operation context,
 * calling completeRequest after each row.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class AssignOperation extends BaseCrmRequest implements Executable, EntityConsumer {

    @Override
    public String getText() {
        return null;
    }

    @Override
    public void execute(OperationContext context) throws ConnectorException2 {
        // Runs before the checks below, which read this.settings.
        this.initialize(context);
        AttributeNames.requireValue(AttributeNames.crmUrl, this.settings);
        AttributeNames.requireValue("entitycount", this.settings);
        AttributeNames.requireNonZero(AttributeNames.entityId, this.settings);
        AttributeNames.requireNonZero(AttributeNames.entitySet, this.settings);
        AttributeNames.requireNonZero(AttributeNames.assigneeId, this.settings);
        AttributeNames.requireNonZero(AttributeNames.assigneeType, this.settings);

        // A ConnectorException2 from building or sending passes through unchanged; any other
        // exception is rewrapped as a CoreException carrying only its message.
        try {
            String strRequest = this.buildAssignRequest(context);
            String strURL = this.settings.getProperty(AttributeNames.crmUrl);
            // The parser is given this object, which implements EntityConsumer, so it can pass
            // parsed results to accept.
            SoapConnection conn = this.createClient(XmlParserBase.createExecuteMultipleResponseParser(this));
            conn.setHeader(strURL + "/XRMServices/2011/Organization.svc", strRequest);
        } catch (ConnectorException2 e) {
            throw e;
        } catch (Exception ex) {
            throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(ex), new Object[0]);
        }
    }

    @Override
    public void accept(Object value) throws ConnectorException2 {
        // Maps output column names to row positions: success is 0, and errorcode 1 and
        // errormessage 2 are added on the first failure only, after which they stay in the map for
        // every later row.
        HashMap keys = new HashMap();
        int nSuccess = 0;
        keys.put("success", nSuccess);

        ArrayList lstResults = (ArrayList) value;
        int nErrorCode = 1;
        int nErrorMessage = 2;

        // Each result becomes its own output row: a success row holds just True, a failure row
        // holds False, the error code and the error message.
        for (int i = 0; i < lstResults.size(); ++i) {
            Vector row = new Vector();
            OperationResult result = (OperationResult) lstResults.get(i);
            if (result.success) {
                row.add("True");
            } else {
                if (!keys.containsKey("errorcode")) {
                    keys.put("errorcode", nErrorCode);
                }

                if (!keys.containsKey("errormessage")) {
                    keys.put("errormessage", nErrorMessage);
                }

                // Indexed adds on the fresh Vector fill positions 0, 1 and 2 in order, matching
                // the indexes stored in keys.
                row.add(0, "False");
                row.add(nErrorCode, result.errorCode);
                row.add(nErrorMessage, result.errorMessage);
            }

            // Output parameters are set and completeRequest is called once per result, so three
            // results produce three completed rows.
            ConnectionProperties2 coreResults = this.context.getOutputParams();
            coreResults.setHasData(true);
            coreResults.setColumnIndexes(keys);
            coreResults.setValues(row);
            this.context.completeRequest();
        }
    }

    protected SoapConnection createClient(XmlParserBase descriptor) {
        return SoapConnection.create(this.settings, descriptor, this.connection);
    }

    /**
     * Builds the batch body: with entitycount N, read with a default of 0, it reads the N indexed
     * values of entity id, entity set, assignee id and assignee type and emits one request element
     * for each index.
     */
    protected String buildAssignRequest(OperationContext context) throws ConnectorException2 {
        StringBuilder builder = new StringBuilder();
        int nCount = StringUtils.toInt(this.settings.getProperty("entitycount"), 0);

        for (int i = 0; i < nCount; ++i) {
            String strEntityId = this.settings.getProperty(AttributeNames.entityId, i);
            String strEntitySet = this.settings.getProperty(AttributeNames.entitySet, i);
            String strAssigneeId = this.settings.getProperty(AttributeNames.assigneeId, i);
            String strAssigneeType = this.settings.getProperty(AttributeNames.assigneeType, i);
            String strLogicalName;
            // Assignee type is compared without case: User maps to the systemuser logical name,
            // Team to team, and anything else stops the whole batch with an error before any
            // request is sent.
            if (StringUtils.equalsIgnoreCase(strAssigneeType, "user")) {
                strLogicalName = "systemuser";
            } else {
                if (!StringUtils.equalsIgnoreCase(strAssigneeType, "team")) {
                    throw CoreExceptions.newError("CoreException", "Input a value of User or Team for the assignee type.", new Object[0]);
                }

                strLogicalName = "team";
            }

            // Placeholders 0 to 3 take the target id, the entity set as the target's logical name,
            // the assignee id and the mapped assignee logical name.
            String strItem = StringUtils.format("              <c:OrganizationRequest i:type=\"d:AssignRequest\" xmlns:d=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n                <a:Parameters>\n                  <a:KeyValuePairOfstringanyType>\n                    <b:key>Target</b:key>\n                    <b:value i:type=\"a:EntityReference\">\n                      <a:Id>{0}</a:Id>\n                      <a:LogicalName>{1}</a:LogicalName>\n                      <a:Name i:nil=\"true\" />\n                    </b:value>\n                  </a:KeyValuePairOfstringanyType>\n                  <a:KeyValuePairOfstringanyType>\n                    <b:key>Assignee</b:key>\n                    <b:value i:type=\"a:EntityReference\">\n                      <a:Id>{2}</a:Id>\n                      <a:LogicalName>{3}</a:LogicalName>\n                      <a:Name i:nil=\"true\" />\n                    </b:value>\n                  </a:KeyValuePairOfstringanyType>\n                </a:Parameters>\n                <a:RequestId i:nil=\"true\" />\n                <a:RequestName>Assign</a:RequestName>\n              </c:OrganizationRequest>\r\n", new String[]{strEntityId, strEntitySet, strAssigneeId, strLogicalName});
            builder.append(strItem);
        }

        // All item elements are joined and substituted into placeholder 0 of executeMultipleXml.
        return StringUtils.format(executeMultipleXml, new String[]{builder.toString()});
    }
}
