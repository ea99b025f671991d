/*
 * Adds one entity to a list with a SOAP Execute request named AddMemberList. execute first checks
 * that four settings are present: the CRM URL, the persisted server version, the list id and the
 * entity id. It then fills the template with the XML-escaped ids and passes the organization
 * service URL and the body to a SoapConnection through setHeader. That connection is built from
 * the settings, a result parser and the connection. The parser is created with this handler as its
 * EntityConsumer, and accept turns an IdResult into success, Id or error outputs before completing
 * the request.
 */
package ObroVo;

public class AddMemberListHandler extends BaseCrmRequest implements Executable, EntityConsumer
{
   // {0} is the list id, {1} the entity id
   private static String addMemberTemplate =  "\n"
   		+ "  <soap:Body>\n" 
   		+ "    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n" 
   		+ "      <request i:type=\"b:AddMemberListRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:b=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" 
   		+ "        <a:Parameters xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n" 
   		+ "          <a:KeyValuePairOfstringanyType>\n" 
   		+ "            <c:key>ListId</c:key>\n" 
   		+ "            <c:value i:type=\"d:guid\" xmlns:d=\"http://schemas.microsoft.com/2003/10/Serialization/\">{0}</c:value>\n" 
   		+ "          </a:KeyValuePairOfstringanyType>\n" 
   		+ "          <a:KeyValuePairOfstringanyType>\n" 
   		+ "            <c:key>EntityId</c:key>\n" 
   		+ "            <c:value i:type=\"d:guid\" xmlns:d=\"http://schemas.microsoft.com/2003/10/Serialization/\">{1}</c:value>\n" 
   		+ "          </a:KeyValuePairOfstringanyType>\n" 
   		+ "        </a:Parameters>\n" 
   		+ "        <a:RequestId i:nil=\"true\" />\n" 
   		+ "        <a:RequestName>AddMemberList</a:RequestName>\n" 
   		+ "      </request>\n" 
   		+ "    </Execute>\n" 
   		+ "  </soap:Body>\n" 
   		+ "</soap:Envelope>";


   @Override
   public String getText()
   {
       return "";
   }


   /**
    * Checks the required settings and posts the AddMemberList request.
    */
   @Override
   public void execute(OperationContext context) throws ConnectorException2
   {
       // initialize runs before the checks, which read this.settings.
       this.initialize(context);
       AttributeNames.requireValue(AttributeNames.crmUrl, this.settings);
       AttributeNames.requireValue("_persist_serverversion", this.settings);
       AttributeNames.requireValue(AttributeNames.listId, this.settings);
       AttributeNames.requireValue(AttributeNames.entityId, this.settings);
       // The body is built before the client is created, so a failure while building it throws
       // before any SoapConnection exists.
       String postBody = this.buildRequestBody();
       String crmUrl = context.getStringParam(AttributeNames.crmUrl);
       SoapConnection serviceClient = this.newServiceClient();

       try
       {
           serviceClient.setHeader(crmUrl + "/XRMServices/2011/Organization.svc", postBody);
           return;
       }
       catch (ConnectorException2 ex)
       {
           throw ex;
       }
       catch (Exception ex)
       {
           throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(ex), new Object[0]);
       }
   }


   /**
    * Sets the outputs from the request's result.
    */
   @Override
   public void accept(Object result) throws ConnectorException2
   {
       // The cast expects an IdResult; any other object throws ClassCastException.
       IdResult ret = (IdResult)result;
       // On success only success and Id are set; on failure success, errorcode and errormessage
       // are set, so readers must check success before using the other outputs.
       if (ret.succeeded)
       {
           this.context.setStringParam("success", "true");
           this.context.setStringParam("Id", ret.value);
       }
       else
       {
           this.context.setStringParam("success", "false");
           this.context.setStringParam("errorcode", ret.errorCode);
           this.context.setStringParam("errormessage", ret.errorMessage);
       }
       // completeRequest runs after either branch, once the outputs are written.
       this.context.completeRequest();
   }


   protected XmlParserBase newMessageBuilder()
   {
       // Passes this handler as the EntityConsumer that the result parser works with.
       return XmlParserBase.createSoapResultParser(this);
   }


   protected SoapConnection newServiceClient()
   {
       return SoapConnection.create(this.settings, this.newMessageBuilder(), this.connection);
   }


   protected String buildRequestBody() throws ConnectorException2
   {
       String listId = this.settings.getProperty(AttributeNames.listId);
       String entityId = this.settings.getProperty(AttributeNames.entityId);
       // Both ids are escaped so characters such as & or < cannot break the XML; a missing id
       // reaches format as null.
       return StringUtils.format(addMemberTemplate, new String[] { escapeXml(listId), escapeXml(entityId) });
   }


   private static String escapeXml(String value)
   {
       // Null passes through as null rather than becoming an empty string.
       if (value == null)
       {
           return null;
       }
       // Each of the five XML special characters is replaced by its entity and every other char is
       // copied; for example, a<b&c becomes a&lt;b&amp;c.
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
