/*
 * Sends a Dynamics CRM AddItemCampaign request over SOAP and records its outcome in the operation
 * context. execute checks that the CRM URL, entity id, entity type, campaign item id and persisted
 * server version settings are present, fills the XML template, and sends it through a
 * SoapConnection to the organization service endpoint. The connection is built with a result
 * parser that is given this action, and accept turns the IdResult it receives into success, Id or
 * error parameters before completing the request.
 */
package ObroVo;

public class AddItemCampaignAction extends BaseCrmRequest
  implements EntityConsumer, Executable
{
  /**
   * Request body with three positional slots: {0} is the campaign id and {1} the entity id, both
   * typed as GUIDs, and {2} is the entity name, typed as a string.
   */
  private static String requestTemplate = "\n  <soap:Body>\n    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n      <request i:type=\"b:AddItemCampaignRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:b=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n        <a:Parameters xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n          <a:KeyValuePairOfstringanyType>\n            <c:key>CampaignId</c:key>\n            <c:value i:type=\"d:guid\" xmlns:d=\"http://schemas.microsoft.com/2003/10/Serialization/\">{0}</c:value>\n          </a:KeyValuePairOfstringanyType>\n          <a:KeyValuePairOfstringanyType>\n            <c:key>EntityId</c:key>\n            <c:value i:type=\"d:guid\" xmlns:d=\"http://schemas.microsoft.com/2003/10/Serialization/\">{1}</c:value>\n          </a:KeyValuePairOfstringanyType>\n          <a:KeyValuePairOfstringanyType>\n            <c:key>EntityName</c:key>\n            <c:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{2}</c:value>\n          </a:KeyValuePairOfstringanyType>\n        </a:Parameters>\n        <a:RequestId i:nil=\"true\" />\n        <a:RequestName>AddItemCampaign</a:RequestName>\n      </request>\n    </Execute>\n  </soap:Body>\n</soap:Envelope>";

  @Override
  public String getText()
  {
    return "";
  }

  @Override
  public void execute(OperationContext context)
    throws ConnectorException2
  {
    // Runs before the checks below, which read this.settings.
    initialize(context);

    AttributeNames.requireValue(AttributeNames.crmUrl, this.settings);
    AttributeNames.requireValue(AttributeNames.entityId, this.settings);
    AttributeNames.requireValue(AttributeNames.entityType, this.settings);
    AttributeNames.requireValue(AttributeNames.campaignItemId, this.settings);
    AttributeNames.requireValue("_persist_serverversion", this.settings);

    String requestText = buildRequest();
    String url = context.getStringParam(AttributeNames.crmUrl);
    try {
      SoapConnection client = createClient();
      // The endpoint is the configured CRM URL followed by the fixed 2011 organization service
      // path, e.g. a base ending in /org gives /org/XRMServices/2011/Organization.svc.
      client.setHeader(url + "/XRMServices/2011/Organization.svc", requestText);
    }
    catch (ConnectorException2 e)
    {
      // Connector errors pass through unchanged; any other exception is wrapped as a CoreException
      // carrying its message.
      throw e;
    } catch (Exception e) {
      throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(e), new Object[0]);
    }
  }

  @Override
  public void accept(Object result) throws ConnectorException2 {
    IdResult response = (IdResult)result;
    if (response.succeeded)
    {
      this.context.setStringParam("success", "true");
      this.context.setStringParam("Id", response.value);
    }
    else {
      this.context.setStringParam("success", "false");
      this.context.setStringParam("errorcode", response.errorCode);
      this.context.setStringParam("errormessage", response.errorMessage);
    }
    // Called on both branches, so the context is completed whether or not the call succeeded.
    this.context.completeRequest();
  }

  protected String buildRequest()
    throws ConnectorException2
  {
    String entityId = this.settings.getProperty(AttributeNames.entityId);
    String entityType = this.settings.getProperty(AttributeNames.entityType);
    String campaignItemId = this.settings.getProperty(AttributeNames.campaignItemId);

    // Each value is XML-escaped before substitution; the campaign item id fills the CampaignId
    // slot and the entity type fills EntityName.
    return StringUtils.format(requestTemplate, new String[] { StringUtils.escapeXml(campaignItemId), StringUtils.escapeXml(entityId), StringUtils.escapeXml(entityType) });
  }

  protected SoapConnection createClient()
    throws ConnectorException2
  {
    return SoapConnection.create(this.settings, createFactory(), this.connection);
  }

  protected XmlParserBase createFactory()
    throws ConnectorException2
  {
    return XmlParserBase.createSoapResultParser(this);
  }
}
