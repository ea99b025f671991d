/*
 * Builds an InsertOptionValue SOAP body for the Organization.svc endpoint and records the outcome
 * in the operation context. execute escapes the context parameters, fills a template and hands the
 * body and URL to a connection. That connection's parser is created with this handler. accept then
 * takes the parsed execute response and stores success or the error details before completing the
 * request.
 */
package ObroVo;

public class InsertOptionValueHandler extends BaseCrmRequest
  implements Executable, EntityConsumer
{
  /**
   * Body used when no entity is given: {0} fills OptionSetName, {1} the label text, {2} the
   * integer Value and {3} the language code.
   */
  protected String insertOptionValueTemplate = "  <soap:Body>\n" + 
    "    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n" + 
    "      <request i:type=\"a:InsertOptionValueRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n" + 
    "        <a:Parameters xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n" + 
    "          <a:KeyValuePairOfstringanyType>\n" + 
    "            <b:key>Label</b:key>\n" + 
    "            <b:value i:type=\"a:Label\">\n" + 
    "              <a:LocalizedLabels>\n" + 
    "                <a:LocalizedLabel>\n" + 
    "                  <MetadataId i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" + 
    "                  <HasChanged i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" + 
    "                  <a:IsManaged i:nil=\"true\" />\n" + 
    "                  <a:Label>{1}</a:Label>\n" + 
    "                  <a:LanguageCode>{3}</a:LanguageCode>\n" + 
    "                </a:LocalizedLabel>\n" + 
    "              </a:LocalizedLabels>\n" + 
    "              <a:UserLocalizedLabel i:nil=\"true\" />\n" + 
    "            </b:value>\n" + 
    "          </a:KeyValuePairOfstringanyType>\n" + 
    "          <a:KeyValuePairOfstringanyType>\n" + 
    "            <b:key>OptionSetName</b:key>\n" + 
    "            <b:value i:type=\"c:string\" xmlns:c=\"http://www.w3.org/2001/XMLSchema\">{0}</b:value>\n" + 
    "          </a:KeyValuePairOfstringanyType>\n" + 
    "          <a:KeyValuePairOfstringanyType>\n" + 
    "            <b:key>Value</b:key>\n" + 
    "            <b:value i:type=\"c:int\" xmlns:c=\"http://www.w3.org/2001/XMLSchema\">{2}</b:value>\n" + 
    "          </a:KeyValuePairOfstringanyType>\n" + 
    "        </a:Parameters>\n" + 
    "        <a:RequestId i:nil=\"true\" />\n" + 
    "        <a:RequestName>InsertOptionValue</a:RequestName>\n" + 
    "      </request>\n" + 
    "    </Execute>\n" + 
    "  </soap:Body>\n" + 
    "</soap:Envelope>";
  
  @Override
  public String getText()
  {
    return null;
  }
  
  @Override
  public void execute(OperationContext requestContext)
    throws ConnectorException2
  {
    initialize(requestContext);
    try
    {
      SoapConnection connection = createConnection();
      
      String requestBody = buildSoapBody(requestContext);
      
      // The URL is the configured crmUrl plus the Organization.svc path; it goes to the connection
      // together with the body.
      connection.setHeader(
        this.settings.getProperty(CrmConnectionKeys.crmUrl) + 
        "/XRMServices/2011/Organization.svc", requestBody);
    }
    catch (Exception e)
    {
      // Any exception, including one from building the body, is rewrapped as a CoreException
      // carrying only its message.
      throw CoreExceptions.newError("CoreException", 
        ExceptionUtil.getMessage(e), new Object[0]);
    }
  }
  
  @Override
  public void accept(Object response)
    throws ConnectorException2
  {
    // Expects an ExecuteResponse; any other object fails the cast.
    ExecuteResponse resp = (ExecuteResponse)response;
    if (resp.success)
    {
      this.context.setStringParam("success", "true");
    }
    else
    {
      // On failure the error code and message are stored beside the flag; completeRequest runs in
      // both cases.
      this.context.setStringParam("success", "false");
      this.context.setStringParam("errorcode", resp.errorCode);
      this.context.setStringParam("errormessage", resp.errorMessage);
    }
    this.context.completeRequest();
  }
  
  protected SoapConnection createConnection()
  {
    // Pairs the connection with the parser from createMessageContext.
    return SoapConnection.create(this.settings, createMessageContext(), 
      this.connection);
  }
  
  protected XmlParserBase createMessageContext()
  {
    // The parser is given this handler, an EntityConsumer, as its target.
    return XmlParserBase.createExecuteResultsParser(this);
  }
  
  private String buildSoapBody(OperationContext context)
    throws ConnectorException2
  {
    // Each parameter is escaped before insertion so quotes, ampersands and angle brackets cannot
    // break the XML.
    String languageCode = escapeXml(context.getStringParam("languageCode"));
    String entity = escapeXml(context.getStringParam(CrmConnectionKeys.entitySet));
    String logicalName = escapeXml(context.getStringParam(CrmConnectionKeys.logicalName));
    // The value read for optionSetInt fills the integer Value element, and optionSetString fills
    // the Label element.
    String label = escapeXml(context.getStringParam(CrmConnectionKeys.optionSetInt));
    String optionSetString = escapeXml(context.getStringParam(CrmConnectionKeys.optionSetString));
    // With an entity, the inline template addresses the option set by EntityLogicalName {0} and
    // AttributeLogicalName {1}, with label {2}, Value {3} and language {4}. An empty entity falls
    // back to the field template, which names it by OptionSetName.
    if (!StringUtils.isEmpty(entity)) {
      return StringUtils.format("  <soap:Body>\n    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n      <request i:type=\"a:InsertOptionValueRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n        <a:Parameters xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n          <a:KeyValuePairOfstringanyType>\n            <b:key>Label</b:key>\n            <b:value i:type=\"a:Label\">\n              <a:LocalizedLabels>\n                <a:LocalizedLabel>\n                  <MetadataId i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n                  <HasChanged i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n                  <a:IsManaged i:nil=\"true\" />\n                  <a:Label>{2}</a:Label>\n                  <a:LanguageCode>{4}</a:LanguageCode>\n                </a:LocalizedLabel>\n              </a:LocalizedLabels>\n              <a:UserLocalizedLabel i:nil=\"true\" />\n            </b:value>\n          </a:KeyValuePairOfstringanyType>\n          <a:KeyValuePairOfstringanyType>\n            <b:key>EntityLogicalName</b:key>\n            <b:value i:type=\"c:string\" xmlns:c=\"http://www.w3.org/2001/XMLSchema\">{0}</b:value>\n          </a:KeyValuePairOfstringanyType>\n          <a:KeyValuePairOfstringanyType>\n            <b:key>AttributeLogicalName</b:key>\n            <b:value i:type=\"c:string\" xmlns:c=\"http://www.w3.org/2001/XMLSchema\">{1}</b:value>\n          </a:KeyValuePairOfstringanyType>\n          <a:KeyValuePairOfstringanyType>\n            <b:key>Value</b:key>\n            <b:value i:type=\"c:int\" xmlns:c=\"http://www.w3.org/2001/XMLSchema\">{3}</b:value>\n          </a:KeyValuePairOfstringanyType>\n        </a:Parameters>\n        <a:RequestId i:nil=\"true\" />\n        <a:RequestName>InsertOptionValue</a:RequestName>\n      </request>\n    </Execute>\n  </soap:Body>\n</soap:Envelope>", new String[] {
        entity, logicalName, optionSetString, label, 
        languageCode });
    }
    return StringUtils.format(this.insertOptionValueTemplate, new String[] { 
      logicalName, optionSetString, label, languageCode });
  }
  
  /**
   * Returns null for null and replaces the five XML special characters with entities; for example
   * a<b&c becomes a&lt;b&amp;c. Other characters pass through.
   */
  private static String escapeXml(String value)
  {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
      case '&': 
        sb.append("&amp;");
        break;
      case '<': 
        sb.append("&lt;");
        break;
      case '>': 
        sb.append("&gt;");
        break;
      case '"': 
        sb.append("&quot;");
        break;
      case '\'': 
        sb.append("&apos;");
        break;
      default: 
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
