/*
 * Sends a close or state-change request to a CRM organization SOAP service and reports the outcome
 * on the context. execute initializes from the operation context, checks the URL settings, builds
 * the SOAP body from settings and hands URL and body to a SOAP client whose response parser is
 * built with this object as consumer. accept turns the OperationResult into success, error code
 * and error message parameters and completes the request. Body templates are filled in two stages:
 * once at class load, once per request.
 */
package ObroVo;

public class CrmCloseRequest extends BaseCrmRequest implements EntityConsumer, Executable
{
    /**
     * Generic SetState parameters: {0} entity name, {1} record id, {2} state, {3} status.
     */
    private static String setStateParameters = "\n      <a:Parameters xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n        <a:KeyValuePairOfstringanyType>\n          <c:key>EntityMoniker</c:key>\n          <c:value i:type=\"a:EntityReference\">\n            <a:Id>{1}</a:Id>\n            <a:LogicalName>{0}</a:LogicalName>\n            <a:Name i:nil=\"true\" />\n          </c:value>\n        </a:KeyValuePairOfstringanyType>\n        <a:KeyValuePairOfstringanyType>\n          <c:key>State</c:key>\n          <c:value i:type=\"a:OptionSetValue\">\n            <a:Value>{2}</a:Value>\n          </c:value>\n        </a:KeyValuePairOfstringanyType>\n        <a:KeyValuePairOfstringanyType>\n          <c:key>Status</c:key>\n          <c:value i:type=\"a:OptionSetValue\">\n            <a:Value>{3}</a:Value>\n          </c:value>\n        </a:KeyValuePairOfstringanyType>\n      </a:Parameters>\n      <a:RequestId i:nil=\"true\" />\n      <a:RequestName>SetState</a:RequestName>";
    private static String setStateEnvelope = "\n<soap:Body>\n  <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\">\n    <request xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" + setStateParameters + "\n    </request>\n  </Execute>\n</soap:Body>\n</soap:Envelope>";
    /**
     * Close-request parameters: {0} close entity type, {1} reference attribute, {2} record id, {3}
     * referenced entity, {4} subject, {5} close entity logical name, {6} status, {7} request name.
     */
    private static String closeParameters = "\n      <a:Parameters xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n        <a:KeyValuePairOfstringanyType>\n          <c:key>{0}</c:key>\n          <c:value i:type=\"a:Entity\">\n            <a:Attributes>\n              <a:KeyValuePairOfstringanyType>\n                <c:key>{1}</c:key>\n                <c:value i:type=\"a:EntityReference\">\n                  <a:Id>{2}</a:Id>\n                  <a:LogicalName>{3}</a:LogicalName>\n                  <a:Name i:nil=\"true\" />\n                </c:value>\n              </a:KeyValuePairOfstringanyType>\n              <a:KeyValuePairOfstringanyType>\n                <c:key>subject</c:key>\n                <c:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{4}</c:value>\n              </a:KeyValuePairOfstringanyType>\n            </a:Attributes>\n            <a:EntityState i:nil=\"true\" />\n            <a:FormattedValues />\n            <a:Id>00000000-0000-0000-0000-000000000000</a:Id>\n            <a:LogicalName>{5}</a:LogicalName>\n            <a:RelatedEntities />\n          </c:value>\n        </a:KeyValuePairOfstringanyType>\n        <a:KeyValuePairOfstringanyType>\n          <c:key>Status</c:key>\n          <c:value i:type=\"a:OptionSetValue\">\n            <a:Value>{6}</a:Value>\n          </c:value>\n        </a:KeyValuePairOfstringanyType>\n      </a:Parameters>\n      <a:RequestId i:nil=\"true\" />\n      <a:RequestName>{7}</a:RequestName>";
    private static String closeEnvelope = "\n<soap:Body>\n  <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\">\n    <request xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" + closeParameters + "\n    </request>\n  </Execute>\n</soap:Body>\n</soap:Envelope>";
    /**
     * First-stage fill: fixed names replace the entity slots, while "{0}" to "{3}" are inserted as
     * new slots for record id, subject, status and request name, filled per request in
     * buildRequestBody.
     */
    private static String opportunityCloseEnvelope = StringUtils.format(closeEnvelope, new String[] {"OpportunityClose", "opportunityid", "{0}", "opportunity", "{1}", "opportunityclose", "{2}", "{3}"});
    private static String opportunityCloseParameters = StringUtils.format(closeParameters, new String[] {"OpportunityClose", "opportunityid", "{0}", "opportunity", "{1}", "opportunityclose", "{2}", "{3}"});
    /**
     * Here the request name is fixed, so only three slots remain: record id, subject and status.
     */
    private static String incidentResolutionEnvelope = StringUtils.format(closeEnvelope, new String[] {"IncidentResolution", "incidentid", "{0}", "incident", "{1}", "incidentresolution", "{2}", "CloseIncident"});
    private static String incidentResolutionParameters = StringUtils.format(closeParameters, new String[] {"IncidentResolution", "incidentid", "{0}", "incident", "{1}", "incidentresolution", "{2}", "CloseIncident"});
    private static String quoteCloseEnvelope = StringUtils.format(closeEnvelope, new String[] {"QuoteClose", "quoteid", "{0}", "quote", "{1}", "quoteclose", "{2}", "CloseQuote"});
    private static String quoteCloseParameters = StringUtils.format(closeParameters, new String[] {"QuoteClose", "quoteid", "{0}", "quote", "{1}", "quoteclose", "{2}", "CloseQuote"});
    /**
     * Per-request values, overwritten by each buildRequestBody call.
     */
    protected String entitySetName = "";
    protected String recordId = "";
    protected String statusCode = "";
    protected String stateCode = "";
    protected String entityLogicalName = "";


    @Override
    public String getText()
    {
        return "";
    }

    @Override
    public void execute(OperationContext operationContext) throws ConnectorException2
    {
        // initialize runs before the required-value checks and the later reads of settings.
        initialize(operationContext);
        ObroVo.AttributeNames.requireValue(ObroVo.AttributeNames.crmUrl, settings);
        ObroVo.AttributeNames.requireValue("_persist_serverversion", settings);
        try
        {
            SoapConnection client = createSoapClient();
            String url = settings.getProperty(ObroVo.AttributeNames.crmUrl);
            // A base URL X becomes X/XRMServices/2011/Organization.svc.
            url = url + "/XRMServices/2011/Organization.svc";
            String body = buildRequestBody();
            // The response parser given to the client was built with this object, which supplies
            // accept.
            client.setHeader(url, body);
        }
        catch (ConnectorException2 e)
        {
            // Connector errors pass through unchanged; any other exception is wrapped as a
            // CoreException carrying its message.
            throw e;
        }
        catch (Exception e)
        {
            throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(e), new Object[0]);
        }
    }


    @Override
    public void accept(Object response) throws ConnectorException2
    {
        // The response is cast to OperationResult; any other type raises ClassCastException.
        OperationResult result = (OperationResult)response;
        if (result.success)
        {
            context.setStringParam("success", "true");
        }
        else
        {
            context.setStringParam("success", "false");
            context.setStringParam("errorcode", result.errorCode);
            context.setStringParam("errormessage", result.errorMessage);
        }
        // completeRequest is called in both branches, after the parameters are set.
        context.completeRequest();
    }

    protected XmlParserBase createRequestHandler()
    {
        // The generic parser receives this object as its consumer.
        return XmlParserBase.createGenericResponseParser(this);
    }

    protected SoapConnection createSoapClient()
    {
        return SoapConnection.create(settings, createRequestHandler(), connection);
    }

    /**
     * Reads entity set, id, state and status from settings and throws when any is null or empty;
     * the subject is not checked.
     */
    protected String buildRequestBody() throws ConnectorException2
    {
        entitySetName = settings.getProperty(ObroVo.AttributeNames.entitySet);
        if (StringUtils.isNullOrEmpty(entitySetName))
        {
            throw CoreExceptions.newError("CoreException", "The EntitySet attribute is null or empty",new Object[0]);
        }
        recordId = settings.getProperty(ObroVo.AttributeNames.idProperty);
        if (StringUtils.isNullOrEmpty(recordId))
        {
            throw CoreExceptions.newError("CoreException", "The Id attribute is null or empty",new Object[0]);
        }
        stateCode = settings.getProperty(ObroVo.AttributeNames.stateCode);
        if (StringUtils.isNullOrEmpty(stateCode))
        {
            throw CoreExceptions.newError("CoreException", "The StateCode is null or empty.",new Object[0]);
        }
        statusCode = settings.getProperty(ObroVo.AttributeNames.statusCode);
        if (StringUtils.isNullOrEmpty(statusCode))
        {
            throw CoreExceptions.newError("CoreException", "The StateCode is null or empty.",new Object[0]);
        }
        // The subject property is not validated and fills only the subject slot of close requests.
        entityLogicalName = settings.getProperty(ObroVo.AttributeNames.subject);

        // Special close requests are chosen by entity set and state: opportunity with state 1 or
        // 2, incident with 1, quote with 3. Any other pairing, such as opportunity with state 0,
        // falls through to the generic SetState request.
        if (entitySetName.equals("opportunity"))
        {
            if (stateCode.equals("1"))
            {
                // State 1 closes the opportunity as won, with WinOpportunity filling the
                // request-name slot {3}.
                return StringUtils.format(opportunityCloseEnvelope, new String[] {StringUtils.escapeXml(recordId), StringUtils.escapeXml(entityLogicalName), StringUtils.escapeXml(statusCode), "WinOpportunity"});
            }
            else if (stateCode.equals("2"))
            {
                // State 2 uses LoseOpportunity instead.
                return StringUtils.format(opportunityCloseEnvelope, new String[] {StringUtils.escapeXml(recordId), StringUtils.escapeXml(entityLogicalName), StringUtils.escapeXml(statusCode), "LoseOpportunity"});
            }
        }
        else if (entitySetName.equals("incident"))
        {
            if (stateCode.equals("1"))
            {
                // Three arguments suffice because the incident template's request name was fixed
                // at class load.
                return StringUtils.format(incidentResolutionEnvelope, new String[] {StringUtils.escapeXml(recordId), StringUtils.escapeXml(entityLogicalName), StringUtils.escapeXml(statusCode)});
            }
        }
        else if (entitySetName.equals("quote"))
        {
            if (stateCode.equals("3"))
            {
                return StringUtils.format(quoteCloseEnvelope, new String[] {StringUtils.escapeXml(recordId), StringUtils.escapeXml(entityLogicalName), StringUtils.escapeXml(statusCode)});
            }
        }

        // Fallback: SetState on the entity set with the given state and status; every value is
        // XML-escaped before insertion.
        return StringUtils.format(setStateEnvelope, new String[] {StringUtils.escapeXml(entitySetName), StringUtils.escapeXml(recordId), StringUtils.escapeXml(stateCode), StringUtils.escapeXml(statusCode)});
    }
}
