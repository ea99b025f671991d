/*
 * Removes one entity from a CRM marketing list by sending an Execute request with the
 * RemoveMemberList request name. execute initialises from the context and requires the CRM URL and
 * a persisted server version. It then creates a sender whose results parser is given this object
 * as consumer, and passes it the organization service address with the request body. accept turns
 * the resulting ExecuteResponse into success or error parameters on the context and completes the
 * request.
 */
package ObroVo;

public class RemoveMemberListRequest extends BaseCrmRequest implements Executable, EntityConsumer {
    /**
     * Starts at the SOAP body and ends with the closing envelope tag; {0} takes the list id and
     * {1} the member entity id, both XML-escaped.
     */
    private static String removeMemberTemplate = "\n  <soap:Body>\n" +
							"    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
							"      <request i:type=\"b:RemoveMemberListRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:b=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
							"        <a:Parameters xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n" +
							"          <a:KeyValuePairOfstringanyType>\n" +
							"            <c:key>ListId</c:key>\n" +
							"            <c:value i:type=\"d:guid\" xmlns:d=\"http://schemas.microsoft.com/2003/10/Serialization/\">{0}</c:value>\n" +
							"          </a:KeyValuePairOfstringanyType>\n" +
							"          <a:KeyValuePairOfstringanyType>\n" +
							"            <c:key>EntityId</c:key>\n" +
							"            <c:value i:type=\"d:guid\" xmlns:d=\"http://schemas.microsoft.com/2003/10/Serialization/\">{1}</c:value>\n" +
							"          </a:KeyValuePairOfstringanyType>\n" +
							"        </a:Parameters>\n" +
							"        <a:RequestId i:nil=\"true\" />\n" +
							"        <a:RequestName>RemoveMemberList</a:RequestName>\n" +
							"      </request>\n" +
							"    </Execute>\n" +
							"  </soap:Body>\n" +
							"</soap:Envelope>";

    /**
     * Set by buildRequestXml from the listid setting and read later by accept to build the result
     * Id.
     */
    protected String listId = "";

    protected String entityId = "";

    @Override
    public String getText()
    {
        return "";
    }

    @Override
    public void execute(OperationContext context) throws ConnectorException2
    {
		// initialize must run before the checks below, because they read this.settings.
		this.initialize(context);

        AttributeNames.requireValue(AttributeNames.crmUrl, this.settings);
        AttributeNames.requireValue("_persist_serverversion", this.settings);
        try
        {
            SoapConnection sender = this.createSender();
            String crmUrl = this.settings.getProperty(AttributeNames.crmUrl);
            // The service address is the CRM URL with /XRMServices/2011/Organization.svc appended.
            sender.setHeader(crmUrl + "/XRMServices/2011/Organization.svc", this.buildRequestXml());
        } catch (ConnectorException2 rce1)
        {
            // Connector errors pass through unchanged; any other exception is wrapped with its
            // message.
            throw rce1;
        } catch (Exception e)
        {
            throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(e));
        }
    }

    /**
     * Reports the outcome of the request to the context.
     */
    @Override
    public void accept(Object response) throws ConnectorException2
    {
        // response must be an ExecuteResponse. On success, Id joins the two ids with a pipe, so
        // list "L1" and entity "E7" give "L1|E7". On failure, the error code and message are
        // copied instead. completeRequest runs in both cases.
        ExecuteResponse executorResponse = (ExecuteResponse)response;
        if (executorResponse.success)
        {
            this.context.setStringParam("success", "true");
            this.context.setStringParam("Id", StringUtils.format("{0}|{1}", new String[] { this.listId, this.entityId }));
        }
        else
        {
            this.context.setStringParam("success", "false");
            this.context.setStringParam("errorcode", executorResponse.errorCode);
            this.context.setStringParam("errormessage", executorResponse.errorMessage);
        }

        this.context.completeRequest();
    }

    protected SoapConnection createSender() throws ConnectorException2
    {
        return SoapConnection.create(this.settings, XmlParserBase.createExecuteResultsParser(this), this.connection);
    }

    protected String buildRequestXml() throws ConnectorException2
    {
        // Both ids are read fresh from settings on each build, and a null or empty value for
        // either stops the request before anything is formatted.
        this.listId = this.settings.getProperty("listid");
        this.entityId = this.settings.getProperty("entityid");
        if (StringUtils.isNullOrEmpty(this.listId))
        {
            throw CoreExceptions.newError("CoreException", "The ListId_Id is null or empty");
        }
        if (StringUtils.isNullOrEmpty(this.entityId))
        {
            throw CoreExceptions.newError("CoreException", "The EntityId_Id is null or empty");
        }
        return StringUtils.format(removeMemberTemplate, new String[] { StringUtils.escapeXml(this.listId), StringUtils.escapeXml(this.entityId) });
    }
}
