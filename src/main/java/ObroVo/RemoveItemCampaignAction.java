package ObroVo;

/**
 * This Class supports the 'RemoveItemCampaign' command, which removes an
 * entity from a Campaign.
 */

public class RemoveItemCampaignAction extends BaseCrmRequest implements EntityConsumer, Executable
{
    /**
     * The big string with the SOAP guts.
     */
    private static String soapTemplate = "\n" +
            "  <soap:Body>\n" +
            "    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
            "      <request i:type=\"b:RemoveItemCampaignRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:b=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
            "        <a:Parameters xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n" +
            "          <a:KeyValuePairOfstringanyType>\n" +
            "            <c:key>CampaignId</c:key>\n" +
            "            <c:value i:type=\"d:guid\" xmlns:d=\"http://schemas.microsoft.com/2003/10/Serialization/\">{0}</c:value>\n" +
            "          </a:KeyValuePairOfstringanyType>\n" +
            "          <a:KeyValuePairOfstringanyType>\n" +
            "            <c:key>EntityId</c:key>\n" +
            "            <c:value i:type=\"d:guid\" xmlns:d=\"http://schemas.microsoft.com/2003/10/Serialization/\">{1}</c:value>\n" +
            "          </a:KeyValuePairOfstringanyType>\n" +
            "        </a:Parameters>\n" +
            "        <a:RequestId i:nil=\"true\" />\n" +
            "        <a:RequestName>RemoveItemCampaign</a:RequestName>\n" +
            "      </request>\n" +
            "    </Execute>\n" +
            "  </soap:Body>\n" +
            "</soap:Envelope>";

    /**
     * EntityId property
     */
    protected String entityId = "";

    /**
     * Campaign Id property
     */
    protected String campaignId = "";

    /**
     * @return Text to submit with the action; always empty
     */
    @Override
    public String getText()
    {
        return "";
    }

    /**
     * This is the Method interface for an Executable which will perform the
     * command's actions.
     * 
     * @param context
     *            with command data-transfer config NameValueCollection objects
     */
    @Override
    public void execute(OperationContext context) throws ConnectorException2
    {
        initialize(context);

        AttributeNames.requireValue(AttributeNames.crmUrl, settings);
        AttributeNames.requireValue("_persist_serverversion", settings);

        try
        {
            SoapConnection client = createOrgService();
            String url = settings.getProperty(AttributeNames.crmUrl) + "/XRMServices/2011/Organization.svc";
            client.setHeader(url, buildSoapBody());
        }
        catch (ConnectorException2 rce)
        {
            throw rce;
        }
        catch (Exception ex)
        {
            throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(ex), new Object[0]);
        }
    }

    /**
     * Stores the outcome of the request in the context.
     * 
     * @param visitor
     *            the result of the request
     */
    @Override
    public void accept(Object visitor) throws ConnectorException2
    {
        OperationResult result = (OperationResult) visitor;
        if (result.success)
        {
            context.setStringParam("success", "true");
            context.setStringParam("Id", StringUtils.format("{0}|{1}", 
                new String[]{campaignId,
                entityId}));
        }
        else 
        {
            context.setStringParam("success", "false");
            context.setStringParam("errorcode", result.errorCode);
            context.setStringParam("errormessage", result.errorMessage);
        }

        context.completeRequest();
    }

    // //////////////////////// PROTECTED methods \\\\\\\\\\\\\\\\\\\\\\\

    /**
     * Factory method CrmClient
     * 
     * @return A device to get CRM data from.
     */
    protected SoapConnection createOrgService() throws ConnectorException2
    {
        return SoapConnection.create(settings, XmlParserBase.createGenericResponseParser(this), connection);

    }
    
    /**
     * Builds the SOAP body from the campaign id and the entity id found in the
     * settings.
     * 
     * @return SOAP body, as a string
     */
    protected String buildSoapBody() throws ConnectorException2
    {
        campaignId = settings.getProperty("campaignid");
        entityId = settings.getProperty("entityid");
        
        if (StringUtils.isNullOrEmpty(entityId))
        {
            throw CoreExceptions.newError("CoreException", "The EntityId is null or empty.", new Object[0]);
        }
        if (StringUtils.isNullOrEmpty(campaignId))
        {
            throw CoreExceptions.newError("CoreException", "The CampaignId_Id is null or empty.", new Object[0]);
        }

        return StringUtils.format(soapTemplate,
            new String[]{escapeXml(campaignId),
            escapeXml(entityId)});
    }

    /**
     * Escapes the XML special characters of a value placed into the SOAP body.
     */
    private static String escapeXml(String value)
    {
        StringBuilder sb = new StringBuilder(value.length());
        for (int x = 0; x < value.length(); ++x)
        {
            char ch = value.charAt(x);
            switch (ch)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
