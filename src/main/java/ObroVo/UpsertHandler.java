/*
 * Sends a batch of upsert requests as one SOAP call and turns each per-item result into context
 * parameters. execute checks the required settings and creates a connection whose response parser
 * is built with this object as its consumer. It then builds the batch XML from indexed entity
 * settings and hands it, with the organization service URL, to the connection. accept receives the
 * list of results.
 */
package ObroVo;

import java.util.ArrayList;

public class UpsertHandler extends BaseCrmRequest implements Executable, EntityConsumer
{
  @Override
  public String getText()
  {
    return "";
  }

  @Override
  public void execute(OperationContext settings) throws ConnectorException2
  {
    // initialize must run first, because the checks and createClient read this.settings. All seven
    // checks run before any connection is created.
    initialize(settings);
    CrmConnectionKeys.requireValue(CrmConnectionKeys.crmUrl, this.settings);
    CrmConnectionKeys.requireValue("_persist_serverversion", this.settings);
    CrmConnectionKeys.requireValue("entitycount", this.settings);
    CrmConnectionKeys.requireValue("entitystartindex", this.settings);
    CrmConnectionKeys.requireNonZero(CrmConnectionKeys.entitySet, this.settings);
    CrmConnectionKeys.requireNonZero(CrmConnectionKeys.requestAttributes, this.settings);
    CrmConnectionKeys.requireNonZero(CrmConnectionKeys.alternateAttributes, this.settings);
    SoapConnection connection = createClient();
    String crmUrl = this.settings.getProperty(CrmConnectionKeys.crmUrl);
    try
    {
      String requestXml = buildUpsertXml(this.settings);
      connection.setHeader(crmUrl + "/XRMServices/2011/Organization.svc", requestXml);
    }
    catch (ConnectorException2 cex)
    {
      // Connector errors pass through unchanged; any other exception is wrapped in a CoreException
      // error carrying its message.
      throw cex;
    }
    catch (Exception e)
    {
      throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(e), new Object[0]);
    }
  }

  @Override
  public void accept(Object obj) throws ConnectorException2
  {
    // Expects an ArrayList of OperationResult. For each result, success sets success=true, and
    // failure sets success=false plus errorcode and errormessage. completeRequest is then called
    // once per result.
    ArrayList<OperationResult> results = (ArrayList<OperationResult>)obj;
    for (int index = 0; index < results.size(); index++)
    {
      OperationResult result = results.get(index);

      if (result.success)
        this.context.setStringParam("success", "true");
      else
      {
        this.context.setStringParam("success", "false");
        this.context.setStringParam("errorcode", result.errorCode);
        this.context.setStringParam("errormessage", result.errorMessage);
      }

      this.context.completeRequest();
    }
  }

  protected XmlParserBase createContext() throws ConnectorException2
  {
    return XmlParserBase.createExecuteMultipleResponseParser(this);
  }

  protected SoapConnection createClient() throws ConnectorException2
  {
    return SoapConnection.create(this.settings, createContext(), this.connection);
  }

  protected String buildUpsertXml(ConnectionProperties2 settings) throws ConnectorException2
  {
    // count becomes an exclusive end index: an entity count of 3 with a start index of 2 gives
    // indexes 2, 3 and 4. A count of 0 gives an empty string passed to wrapExecuteMultiple.
    int count = StringUtils.toInt(settings.getProperty("entitycount"), 0);
    int start = StringUtils.toInt(settings.getProperty("entityStartIndex"), 0);
    count += start;

    String rv = "";
    for (int index = start; index < count; index++)
    {
      // Each index reads its own id, entity set and attribute settings, and the id passes through
      // validateGuid first.
      String entityId = validateGuid(settings.getProperty(CrmConnectionKeys.entityId, index));
      String entitySet = settings.getProperty(CrmConnectionKeys.entitySet, index);
      String requestAttributes = settings.getProperty(CrmConnectionKeys.requestAttributes, index);
      String alternateAttributes = settings.getProperty(CrmConnectionKeys.alternateAttributes, index);
      rv = rv + buildUpsertRequest(entitySet, entityId, requestAttributes, alternateAttributes);
    }

    return wrapExecuteMultiple(rv);
  }

  private String buildUpsertRequest(String entitySet, String entityId, String requestAttributes, String altAttributes)
  {
    String xml = targetRequestWithIdXml;
    // The template is filled by position, so this order (entity set, attributes, id, the two
    // request names, alternate attributes) must match its placeholders.
    String[] args = { entitySet, requestAttributes, entityId, "UpsertRequest", "Upsert", altAttributes };
    xml = StringUtils.format(xml, args);

    return xml;
  }
}
