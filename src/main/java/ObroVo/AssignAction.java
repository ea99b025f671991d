/*
 * Sends an Assign request to the CRM Organization.svc SOAP endpoint, handing one record to a user
 * or a team, and reports the outcome into the request context. execute calls initialize, checks
 * for the CRM URL and the persisted server version settings, and builds the body with
 * buildRequestXml. It then gives that body to a SoapConnection whose parser comes from
 * createRequestFactory and is given this object. accept takes an OperationResult and writes either
 * success and Id or success and errormessage, then completes the request.
 */
package ObroVo;

public class AssignAction extends BaseCrmRequest implements Executable,
    EntityConsumer
{
  /**
   * Request body starting at the SOAP Body. StringUtils.format fills {0} with the record id, {1}
   * with the entity set as its LogicalName, {2} with the assignee id and {3} with the assignee
   * logical name, in that order.
   */
  private static String soapTemplate =
      "\n" +
      "  <soap:Body>\n" +
      "    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" \n" +
      "        xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
      "      <request i:type=\"b:AssignRequest\"\n" +
      "        xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\"\n" +
      "        xmlns:b=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
      "      <a:Parameters xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n" +
      "        <a:KeyValuePairOfstringanyType>\n" +
      "          <c:key>Target</c:key>\n" +
      "          <c:value i:type=\"a:EntityReference\">\n" +
      "            <a:Id>{0}</a:Id>\n" +
      "            <a:LogicalName>{1}</a:LogicalName>\n" +
      "            <a:Name i:nil=\"true\" />\n" +
      "          </c:value>\n" +
      "        </a:KeyValuePairOfstringanyType>\n" +
      "        <a:KeyValuePairOfstringanyType>\n" +
      "          <c:key>Assignee</c:key>\n" +
      "          <c:value i:type=\"a:EntityReference\">\n" +
      "            <a:Id>{2}</a:Id>\n" +
      "            <a:LogicalName>{3}</a:LogicalName>\n" +
      "            <a:Name i:nil=\"true\" />\n" +
      "          </c:value>\n" +
      "        </a:KeyValuePairOfstringanyType>\n" +
      "      </a:Parameters>\n" +
      "      <a:RequestId i:nil=\"true\" />\n" +
      "      <a:RequestName>Assign</a:RequestName>\n" +
      "      </request>\n" +
      "    </Execute>\n" +
      "  </soap:Body>\n" +
      "</soap:Envelope>";
  protected String entityId;
  protected String entitySetName;
  protected String assigneeId;
  protected String assigneeType;
  
  public AssignAction()
  {
    entityId="";
    entitySetName = "";
    assigneeId="";
    assigneeType="";
  }


@Override
public String getText() {
  return "";
}


@Override
public void execute(OperationContext request)
    throws ConnectorException2 
{
  initialize(request);

  // Both values must be present before any request body is built.
  CrmConnectionKeys.requireValue(CrmConnectionKeys.crmUrl, settings);
  CrmConnectionKeys.requireValue("_persist_serverversion", settings);

  String requestXml = buildRequestXml();

  SoapConnection connector = createConnector();

  try
  {
    // The endpoint is the configured CRM URL with /XRMServices/2011/Organization.svc appended.
    connector.setHeader(settings.getProperty(CrmConnectionKeys.crmUrl) +
      "/XRMServices/2011/Organization.svc", requestXml);
  }
  catch (ConnectorException2 connectorException)
  {
    // ConnectorException2 passes through unchanged, and any other exception is wrapped below as a
    // CoreException that carries its message.
    throw connectorException;
  }
  catch (Exception e)
  {
    throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(e));
  }

}

@Override
public void accept(Object token)
    throws ConnectorException2 
{
  // The cast expects an OperationResult, and any other token type throws ClassCastException.
  OperationResult response = (OperationResult)token;
  
  if (response.success )
  {
   context.setStringParam ("success","true");
   // Id echoes the entityId read in buildRequestXml, not a value taken from the response.
   context.setStringParam ("Id",entityId);
  }
  else
  {
   context.setStringParam ("success","false");
   context.setStringParam ("errormessage",response.errorMessage); 
  }

  
  // Runs on both the success and the failure branch.
  context.completeRequest ();
}

protected String buildRequestXml()
    throws ConnectorException2 
{
  
  // Each required setting is read and checked in turn. The first one that is null or empty stops
  // the build with a CoreException, so the fields after it keep their previous values.
  entityId = settings.getProperty(CrmConnectionKeys.idProperty);
  
  if (StringUtils.isNullOrEmpty(entityId))
  {
    throw CoreExceptions.newError("CoreException",
        "The EntityId is null or empty.");
  }
  
  
  entitySetName = settings.getProperty(CrmConnectionKeys.entitySet);
  
  if (StringUtils.isNullOrEmpty(entitySetName))
  {
    throw CoreExceptions.newError("CoreException",
        "The EntitySet attribute is null or empty");
  }
  
  assigneeId = settings.getProperty(CrmConnectionKeys.assigneeId);
  
  if (StringUtils.isNullOrEmpty(assigneeId))
  {
    throw CoreExceptions.newError("CoreException",
        "AssigneeId is null or empty.");
  }
  
  assigneeType = settings.getProperty(CrmConnectionKeys.assigneeType);
  
  if (StringUtils.isNullOrEmpty(assigneeType))
  {
    throw CoreExceptions.newError("CoreException",
        "The assignee type attribute is null or empty");
  }
  
  
  // Compares case-insensitively and maps to the logical name the template needs: "User" becomes
  // "systemuser", "TEAM" becomes "team", and any other value is rejected.
  if (StringUtils.equalsIgnoreCase(assigneeType, "user"))
  {
    assigneeType="systemuser";
  }
  else if (StringUtils.equalsIgnoreCase(assigneeType, "team"))
  {
    assigneeType="team";
  }
  else
  {
    throw CoreExceptions.newError("CoreException",
        "Input a value of User or Team for the assignee type.");
  }
  

    String result = StringUtils.format(soapTemplate, new String[]{entityId, entitySetName, assigneeId, assigneeType});

    return result;

}

protected SoapConnection createConnector()
{
  // Each call creates a new connector from the current settings, a new parser and the shared
  // connection field.
  SoapConnection connector = SoapConnection.create(settings,
      createRequestFactory(), connection);

  return connector;
}

protected XmlParserBase createRequestFactory()
{
  return XmlParserBase.createExecuteStatusParser(this);

}


}
