/*
 * Runs the RetrieveAllEntities request against the CRM organization SOAP service and turns each
 * returned entity's metadata into one output row. execute checks the required settings, then
 * creates a SoapConnection whose metadata XML parser calls back into accept. It hands that
 * connection the service endpoint and the request body. accept copies fields of each
 * MetadataRecord into string parameters and completes the row.
 */
package ObroVo;

public class RetrieveAllEntitiesAction extends BaseCrmRequest
  implements Executable, EntityConsumer
{
  boolean loaded = false;

  /**
   * Request body and closing envelope tag; it asks for entity-level metadata only (EntityFilters
   * set to Entity), with RetrieveAsIfPublished set to true.
   */
  protected static String soapBody = "\n" +
  "  <soap:Body>\n" +
  "    <Execute\n" +
  "    xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\"\n" +
  "    xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
  "      <request i:type=\"a:RetrieveAllEntitiesRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n" +
  "        <a:Parameters xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n" +
  "          <a:KeyValuePairOfstringanyType>\n" +
  "            <b:key>EntityFilters</b:key>\n" +
  "            <b:value i:type=\"c:EntityFilters\" xmlns:c=\"http://schemas.microsoft.com/xrm/2011/Metadata\">Entity</b:value>\n" +
  "          </a:KeyValuePairOfstringanyType>\n" +
  "          <a:KeyValuePairOfstringanyType>\n" +
  "            <b:key>RetrieveAsIfPublished</b:key>\n" +
  "            <b:value i:type=\"c:boolean\" xmlns:c=\"http://www.w3.org/2001/XMLSchema\">true</b:value>\n" +
  "          </a:KeyValuePairOfstringanyType>\n" +
  "        </a:Parameters>\n" +
  "        <a:RequestId i:nil=\"true\"/>\n" +
  "        <a:RequestName>RetrieveAllEntities</a:RequestName>\n" +
  "      </request>\n" +
  "    </Execute>\n" +
  "  </soap:Body>\n" +
  "</soap:Envelope>";

  @Override
  public String getText()
  {
    return "";
  }

  @Override
  public void execute(OperationContext request)
    throws ConnectorException2
  {
    initialize(request);

    // Both the CRM URL and the persisted server version are checked before the connection is
    // created.
    CrmConnectionKeys.requireValue(CrmConnectionKeys.crmUrl, this.settings);
    CrmConnectionKeys.requireValue("_persist_serverversion", this.settings);

    // The endpoint is the organization service path appended to this URL.
    String uri = this.settings.getProperty("crmurl");

    SoapConnection connection = SoapConnection.create(this.settings, XmlParserBase.createMetadataXmlParser(this), this.connection);
    try
    {
      // Connector errors pass through unchanged; any other failure is wrapped as a CoreException
      // that carries its message.
      connection.setHeader(uri + "/XRMServices/2011/Organization.svc", soapBody);
    }
    catch (ConnectorException2 ex)
    {
      throw ex;
    }
    catch (Exception e)
    {
      throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(e), new Object[0]);
    }
  }

  @Override
  public void accept(Object entity) throws ConnectorException2
  {
    MetadataRecord record = (MetadataRecord)entity;
    this.context.setStringParam("entityset", record.getEntitySet());
    this.context.setStringParam("schemaname", record.schemaName);
    this.context.setStringParam("logicalname", record.logicalName);
    this.context.setStringParam("primaryattribute", record.primaryIdAttribute);
    this.context.setStringParam("description", record.description);
    this.context.setStringParam("changetrackingenabled", record.changeTrackingEnabled);
    // Display names are set only when non-empty, so a missing name leaves that parameter untouched
    // for the row.
    if (!StringUtils.isEmpty(record.localizedDisplayName)) {
      this.context.setStringParam("localizeddisplayname", record.localizedDisplayName);
    }
    if (!StringUtils.isEmpty(record.displayName)) {
      this.context.setStringParam("userlocalizeddisplayname", record.displayName);
    }
    this.context.completeRequest();
  }
}
