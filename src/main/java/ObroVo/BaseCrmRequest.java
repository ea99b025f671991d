/*
 * Builds SOAP requests for a CRM organization service. Each request keeps the operation context,
 * its parameter settings and the connection, and holds XML templates whose numbered placeholders
 * are filled through StringUtils.format. A subclass must call initialize first: until then
 * settings, connection and session are null and verbosity is 0. A single-entity request made from
 * the target templates is an OrganizationRequest element, so it fits into the Requests collection
 * that wrapExecuteMultiple fills. Cookies from a response are merged into a cache that lives in
 * the connection's store under the key cookie.
 */
package ObroVo;

import java.util.Enumeration;
import java.util.Hashtable;

public class BaseCrmRequest {

  /**
   * Replaced in initialize by the verbosity parameter, or by 2 when that parameter does not
   * convert to a number.
   */
  protected int verbosity = 0;

  protected OperationContext context;
  protected ConnectionProperties2 settings;
  protected CoreConnection connection;

  /**
   * Taken from the connection in initialize, so it stays null until then.
   */
  protected ConnectionLogger session = null;

  /**
   * Organization request on a target entity: {0} logical name, {1} attributes, {2} id,
   * {3} request type, {4} request name.
   */
  protected static String targetRequestXml = "\n" +
      "  <c:OrganizationRequest i:type=\"a:{3}\">\n" +
      "    <a:Parameters>\n" +
      "      <a:KeyValuePairOfstringanyType>\n" +
      "        <b:key>Target</b:key>\n" +
      "        <b:value i:type=\"a:Entity\">\n" +
      "          <a:Attributes xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\" xmlns:b=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n" +
      "{1}\n" +
      "          </a:Attributes>\n" +
      "          <a:EntityState i:nil=\"true\"/>\n" +
      "          <a:FormattedValues xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\"/>\n" +
      "          <a:Id>{2}</a:Id>\n" +
      "          <a:LogicalName>{0}</a:LogicalName>\n" +
      "          <a:RelatedEntities xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\"/>\n" +
      "        </b:value>\n" +
      "      </a:KeyValuePairOfstringanyType>\n" +
      "    </a:Parameters>\n" +
      "    <a:RequestId i:nil=\"true\" />\n" +
      "    <a:RequestName>{4}</a:RequestName>\n" +
      "  </c:OrganizationRequest>";

  /**
   * Same as the target request, with an extra element {5} after the id.
   */
  protected static String targetRequestWithIdXml = "\n" +
      "  <c:OrganizationRequest i:type=\"a:{3}\">\n" +
      "    <a:Parameters>\n" +
      "      <a:KeyValuePairOfstringanyType>\n" +
      "        <b:key>Target</b:key>\n" +
      "        <b:value i:type=\"a:Entity\">\n" +
      "          <a:Attributes xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\" xmlns:b=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n" +
      "{1}\n" +
      "          </a:Attributes>\n" +
      "          <a:EntityState i:nil=\"true\"/>\n" +
      "          <a:FormattedValues xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\"/>\n" +
      "          <a:Id>{2}</a:Id>\n" +
      "          {5}\n" +
      "          <a:LogicalName>{0}</a:LogicalName>\n" +
      "          <a:RelatedEntities xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\"/>\n" +
      "        </b:value>\n" +
      "      </a:KeyValuePairOfstringanyType>\n" +
      "    </a:Parameters>\n" +
      "    <a:RequestId i:nil=\"true\" />\n" +
      "    <a:RequestName>{4}</a:RequestName>\n" +
      "  </c:OrganizationRequest>";

  /**
   * Sends the requests placed at {0} as one ExecuteMultiple call, which stops at the first failing
   * request and returns each response. The text starts at the SOAP body and ends with the
   * envelope's closing tag only, so an envelope opening must come before it.
   */
  protected static String executeMultipleXml =
      "\n" +
          " <soap:Body>\n" +
          "   <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
          "     <request i:type=\"a:ExecuteMultipleRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n" +
          "       <a:Parameters xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n" +
          "         <a:KeyValuePairOfstringanyType>\n" +
          "           <b:key>Requests</b:key>\n" +
          "           <b:value i:type=\"c:OrganizationRequestCollection\" xmlns:c=\"http://schemas.microsoft.com/xrm/2012/Contracts\">{0}\n" +
          "           </b:value>\n" +
          "         </a:KeyValuePairOfstringanyType>\n" +
          "         <a:KeyValuePairOfstringanyType>\n" +
          "           <b:key>Settings</b:key>\n" +
          "           <b:value i:type=\"c:ExecuteMultipleSettings\" xmlns:c=\"http://schemas.microsoft.com/xrm/2012/Contracts\">\n" +
          "             <c:ContinueOnError>false</c:ContinueOnError>\n" +
          "             <c:ReturnResponses>true</c:ReturnResponses>\n" +
          "           </b:value>\n" +
          "         </a:KeyValuePairOfstringanyType>\n" +
          "       </a:Parameters>\n" +
          "       <a:RequestId i:nil=\"true\"/>\n" +
          "       <a:RequestName>ExecuteMultiple</a:RequestName>\n" +
          "     </request>\n" +
          "   </Execute>\n" +
          " </soap:Body>\n" +
          "</soap:Envelope>";

  /**
   * Runs the requests given in {1}, then a PublishXml request, as one ExecuteMultiple call. {2}
   * names the element both bare and with an s appended as its container, and {0} is its content.
   * For example, {2} = webresource yields webresources wrapping webresource. The parameter is a
   * string value, so its markup is written with &lt; and &gt; entities, and {0} must be escaped
   * the same way.
   */
  protected static String publishXmlTemplate =
      "  <soap:Body>\n" +
          "    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
          "      <request i:type=\"a:ExecuteMultipleRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n" +
          "        <a:Parameters xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n" +
          "          <a:KeyValuePairOfstringanyType>\n" +
          "            <b:key>Requests</b:key>\n" +
          "            <b:value i:type=\"c:OrganizationRequestCollection\" xmlns:c=\"http://schemas.microsoft.com/xrm/2012/Contracts\">\n" +
          "              {1}\n" +
          "              <c:OrganizationRequest i:type=\"d:PublishXmlRequest\" xmlns:d=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
          "                <a:Parameters>\n" +
          "                  <a:KeyValuePairOfstringanyType>\n" +
          "                    <b:key>ParameterXml</b:key>\n" +
          "                    <b:value i:type=\"e:string\" xmlns:e=\"http://www.w3.org/2001/XMLSchema\">&lt;importexportxml&gt;&lt;{2}s&gt;&lt;{2}&gt;{0}&lt;/{2}&gt;&lt;/{2}s&gt;&lt;/importexportxml&gt;</b:value>\n" +
          "                  </a:KeyValuePairOfstringanyType>\n" +
          "                </a:Parameters>\n" +
          "                <a:RequestId i:nil=\"true\" />\n" +
          "                <a:RequestName>PublishXml</a:RequestName>\n" +
          "              </c:OrganizationRequest>\n" +
          "            </b:value>\n" +
          "          </a:KeyValuePairOfstringanyType>\n" +
          "          <a:KeyValuePairOfstringanyType>\n" +
          "            <b:key>Settings</b:key>\n" +
          "            <b:value i:type=\"c:ExecuteMultipleSettings\" xmlns:c=\"http://schemas.microsoft.com/xrm/2012/Contracts\">\n" +
          "              <c:ContinueOnError>false</c:ContinueOnError>\n" +
          "              <c:ReturnResponses>true</c:ReturnResponses>\n" +
          "            </b:value>\n" +
          "          </a:KeyValuePairOfstringanyType>\n" +
          "        </a:Parameters>\n" +
          "        <a:RequestId i:nil=\"true\" />\n" +
          "        <a:RequestName>ExecuteMultiple</a:RequestName>\n" +
          "      </request>\n" +
          "    </Execute>\n" +
          "  </soap:Body>\n" +
          "</soap:Envelope>";

  /**
   * Binds the context, its parameter settings and the connection. The context must carry the
   * connection under the raw attribute connection; otherwise the cast or getConnection below
   * fails.
   */
  protected void initialize(OperationContext value) throws ConnectorException2 {
    context = value;
    settings = value.getParams();
    StringUtils.applyParams(value.getInputParams(), settings, false);
    verbosity = StringUtils.toInt(context.getStringParam("verbosity"), 2);
    String pricingDecimalPrecision = settings.getProperty(AttributeNames.pricingDecimalPrecision);
    // CrmMetadataConstants.unsetValue is static and shared by every request in the process. Only
    // an initialize that finds it negative and sees a numeric pricing precision sets it. Later
    // calls leave it unchanged, even with a different precision, and an empty or non-numeric
    // setting leaves it negative.
    if (CrmMetadataConstants.unsetValue < 0 && !StringUtils.isNullOrEmpty(pricingDecimalPrecision) &&
        StringUtils.isNumeric(pricingDecimalPrecision))
      CrmMetadataConstants.unsetValue = StringUtils.toInt(pricingDecimalPrecision, 0);
    connection = (CoreConnection) context.getRawAttribute("connection");
    session = connection.getConnection();
  }

  /**
   * Merges a response's cookies into the connection's cookie cache. It returns at once when there
   * is no context or the table is empty, and cookies must not be null. It reads the connection
   * from the context again rather than using the field.
   */
  protected void storeCookies(Hashtable cookies) throws Exception {
    if (context == null || cookies.size() == 0)
      return;
    CoreConnection connection = (CoreConnection) context.getRawAttribute("connection");
    // Storing is on unless the connection's EnableCookies setting is false; the call's default is
    // true.
    if (connection != null && connection.getBoolean("EnableCookies", true)) {
      KeyedStore data = connection.getStore();
      // An existing cache is reused and has run called before new entries go in; otherwise a new
      // one is created. Here an exception from run reaches the caller.
      HashtableCache jarCache = (HashtableCache) data.get("cookie");
      if (jarCache != null)
        jarCache.run();
      else
        jarCache = new HashtableCache();
      for (final Enumeration enm = cookies.keys(); enm.hasMoreElements(); ) {
        String cookieName = (String) enm.nextElement();
        final Object o = cookies.get(cookieName);
        jarCache.entries.put(cookieName, o);
      }
      // The cache is put back under cookie on every call, which is what stores a newly created
      // one.
      data.put("cookie", jarCache);
    }
  }

  /**
   * Does the same merge for callers that have only a connection: it needs no context and ignores
   * any exception from the cache's run call, so the new cookies are still stored.
   */
  public static void storeCookies(CoreConnection connection, Hashtable cookies) {
    if (cookies.size() == 0)
      return;
    final CoreConnection connection2 = connection;
    if (connection2 != null && connection2.getBoolean("EnableCookies", true)) {
      final KeyedStore data = connection2.getStore();
      HashtableCache jarCache = (HashtableCache) data.get("cookie");
      if (jarCache != null) {
        try {
          jarCache.run();
        } catch (Exception ex) {
        }
      } else
        jarCache = new HashtableCache();
      for (final Enumeration enm = cookies.keys(); enm.hasMoreElements(); ) {
        String cookieName = (String) enm.nextElement();
        final Object o = cookies.get(cookieName);
        jarCache.entries.put(cookieName, o);
      }
      data.put("cookie", jarCache);
    }
  }

  /**
   * Checks only the shape: five dash-separated groups of 8, 4, 4, 4 and 12 characters, with the
   * characters themselves unchecked. A non-empty value of any other shape throws. Null or empty
   * input returns the fixed GUID at the end instead of an error.
   */
  protected static String validateGuid(String guid) throws ConnectorException2 {
    if (!StringUtils.isNullOrEmpty(guid)) {
      String[] guidParts = StringUtils.split(guid, "-");
      if (guidParts.length == 5 && guidParts[0].length() == 8 && guidParts[1].length() == 4 && guidParts[2].length() == 4
          && guidParts[3].length() == 4 && guidParts[4].length() == 12)
        return guid;
      throw CoreExceptions.newError("CoreException", "The new GUID {0} is illegal.", guid);
    }
    return "00000000-0000-0000-0000-000000000000";
  }

  /**
   * Places the given OrganizationRequest elements into the Requests collection of
   * executeMultipleXml; the result still needs an envelope opening before it.
   */
  protected static String wrapExecuteMultiple(String request) {
    return StringUtils.format(executeMultipleXml, new String[]{request});
  }
}
