package ObroVo;

import java.util.Hashtable;

/*
 * Windows sign-in to the organization service: posts a WhoAmI request to the service url of the
 * HttpSettings and lets the HTTP exchange authenticate the user with NTLM or with Kerberos
 * (Negotiate). The security data of the signed-in session is
 * "user;scheme;organization id;expiry time;user id". Keeps the cookies the service set and the
 * fault it returned.
 */
class HTTPSOAPTarget {
  private static final String WHO_AM_I =
      "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
      + "<Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"
      + "<request i:type=\"b:WhoAmIRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:b=\"http://schemas.microsoft.com/crm/2011/Contracts\">"
      + "<a:Parameters xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\" />"
      + "<a:RequestId i:nil=\"true\" /><a:RequestName>WhoAmI</a:RequestName></request></Execute></soap:Body></soap:Envelope>";

  private final HttpSettings settings;
  private ListenerTarget listener;
  private ServiceFault fault;
  private String response = "";

  public HTTPSOAPTarget(HttpSettings settings) {
    this.settings = settings;
  }

  /** Posts the sign-in request; the response is kept. */
  public void send() throws ConnectorException2 {
    close();
    settings.setHeader("SOAPAction", SoapMessageBuilder.buildActionUrl("Execute", false));
    listener = new ListenerTarget(settings);
    SecurityTokenCheck handler = new SecurityTokenCheck(null);
    listener.setHandler(handler);
    listener.setRequestBody(WHO_AM_I);
    try {
      listener.executePost();
    } catch (ServiceFault f) {
      fault = f;
      throw f;
    } finally {
      response = handler.getResponseText();
    }
  }

  /**
   * Signs in with the scheme that the setting names ("SpnegoSecurityData" for NTLM,
   * "SpnegoSecurityData=Kerberos" for Kerberos) and returns the session's security data.
   */
  public String requestSecurityData(String setting) throws ConnectorException2 {
    int eq = setting.indexOf('=');
    String scheme = eq < 0 ? "NTLM" : setting.substring(eq + 1).trim();
    boolean kerberos = StringUtils.equalsIgnoreCase(scheme, "Kerberos");
    System.setProperty("http.auth.preference", kerberos ? "Kerberos" : "NTLM");
    settings.setAuthScheme(kerberos ? "negotiate" : "ntlm");
    try {
      send();
    } catch (ConnectorException2 e) {
      if (!kerberos || e instanceof ServiceFault) {
        throw e;
      }
      throw new ConnectorException2("CoreException", "The Kerberos sign-in failed, as no Kerberos ticket for the service could be had:"
          + " set KerberosKDC and KerberosRealm (or a krb5.conf) to a KDC that knows the user. " + StringUtils.getMessage(e), e);
    }

    XmlPathReader xml = new XmlPathReader();
    String userId = "", organizationId = "";
    try {
      xml.load(response);
      String results = "/Envelope/Body/ExecuteResponse/ExecuteResult/Results";
      if (xml.hasPath(results)) {
        xml.selectPath(results);
        int count = xml.getChildCount();
        for (int i = 1; i <= count; i++) {
          String pair = results + "/KeyValuePairOfstringanyType[" + i + "]";
          xml.selectPath(pair + "/key");
          String key = xml.getText();
          xml.selectPath(pair + "/value");
          if (StringUtils.equalsIgnoreCase(key, "UserId")) {
            userId = xml.getText();
          } else if (StringUtils.equalsIgnoreCase(key, "OrganizationId")) {
            organizationId = xml.getText();
          }
        }
      }
    } catch (RuntimeException e) {
      throw new ConnectorException2("CoreException", "The sign-in response could not be read: " + StringUtils.getMessage(e), e);
    }
    if (StringUtils.isNullOrEmpty(userId)) {
      throw new ConnectorException2("CoreException", "The server did not return the signed-in user.");
    }
    String expires = SoapMessageBuilder.createTimestamps()[1];
    return settings.getUser() + ";" + (kerberos ? "Kerberos" : "NTLM") + ";" + organizationId + ";" + expires + ";" + userId;
  }

  public Hashtable getCookies() {
    return listener == null ? new Hashtable() : listener.getCookies();
  }

  public ServiceFault getFault() {
    return fault;
  }

  public void close() {
    if (listener != null) {
      listener.close();
      listener = null;
    }
  }
}
