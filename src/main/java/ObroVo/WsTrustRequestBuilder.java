package ObroVo;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * WS-Trust client of the claims-based sign-in: builds the RequestSecurityToken message that asks
 * a security token service (ADFS or the online identity provider) for a token with the user's
 * UsernameToken, in WS-Trust 1.3 or WS-Trust 2005 as the STS's SOAP action says; reads the token,
 * the key identifier and the proof key (binary secret) from the response; and finds the STS's
 * username endpoint and SOAP action in its metadata exchange (MEX) document.
 */
public class WsTrustRequestBuilder {
  static final String TRUST13 = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
  static final String TRUST2005 = "http://schemas.xmlsoap.org/ws/2005/02/trust";

  private static final String ENVELOPE =
      "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\""
      + " xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
      + "<s:Header><a:Action s:mustUnderstand=\"1\">%1$s</a:Action><a:MessageID>urn:uuid:%2$s</a:MessageID>"
      + "<a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>"
      + "<a:To s:mustUnderstand=\"1\">%3$s</a:To>"
      + "<o:Security s:mustUnderstand=\"1\" xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
      + "<u:Timestamp u:Id=\"_0\"><u:Created>%4$sZ</u:Created><u:Expires>%5$sZ</u:Expires></u:Timestamp>"
      + "<o:UsernameToken u:Id=\"uuid-%2$s-1\"><o:Username>%6$s</o:Username>"
      + "<o:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">%7$s</o:Password>"
      + "</o:UsernameToken></o:Security></s:Header>"
      + "<s:Body><trust:RequestSecurityToken xmlns:trust=\"%8$s\">"
      + "<wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\"><a:EndpointReference><a:Address>%9$s</a:Address></a:EndpointReference></wsp:AppliesTo>"
      + "<trust:KeyType>%10$s</trust:KeyType><trust:RequestType>%8$s/Issue</trust:RequestType>"
      + "</trust:RequestSecurityToken></s:Body></s:Envelope>";

  /** The security token of the last response, as XML. */
  public String token = "";
  /** The identifier that messages refer to the token by (the assertion id). */
  public String keyIdentifier = "";
  /** The proof key of the token, base64 encoded. */
  public String binarySecret = "";

  /** WS-Trust 1.3 when the SOAP action (or STS url) says so, else WS-Trust 2005. */
  static boolean isTrust13(String action) {
    return action != null && (action.startsWith(TRUST13) || action.contains("/trust/13/"));
  }

  /** Asks for a bearer token for appliesTo (the online federation's sign-in). */
  public String buildRequest(String user, String password, String appliesTo, String stsEndpoint, String action) {
    return build(user, password, appliesTo, stsEndpoint, action, false);
  }

  /** Asks for a token for the service at appliesTo, with a symmetric proof key when proofKey is true. */
  public String buildRequestForAction(String user, String password, String appliesTo, String stsEndpoint, String action, boolean proofKey) {
    return build(user, password, appliesTo, stsEndpoint, action, proofKey);
  }

  private String build(String user, String password, String appliesTo, String stsEndpoint, String action, boolean proofKey) {
    boolean v13 = isTrust13(action);
    String ns = v13 ? TRUST13 : TRUST2005;
    String keyType = proofKey ? ns + "/SymmetricKey" : (v13 ? TRUST13 + "/Bearer" : "http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey");
    String[] times = SoapMessageBuilder.createTimestamps();
    return String.format(ENVELOPE, action, UUID.randomUUID().toString(), stsEndpoint, times[0], times[1],
        StringUtils.escapeXml(user), StringUtils.escapeXml(password), ns, appliesTo, keyType);
  }

  /** The response's token element path: under the collection in WS-Trust 1.3, directly in 2005. */
  private static String responsePath(XmlPathReader xml) {
    String collection = "/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse";
    return xml.hasPath(collection) ? collection : "/Envelope/Body/RequestSecurityTokenResponse";
  }

  /** Reads the token, key identifier and proof key of a response; a fault or a missing token is an error. */
  public void parseResponse(String response, String action, boolean requireProofKey) throws ConnectorException2 {
    XmlPathReader xml = load(response);
    String rstr = responsePath(xml);
    String tokenPath = rstr + "/RequestedSecurityToken";
    if (!xml.hasPath(tokenPath)) {
      throw CoreExceptions.newError("CoreException", "The security token service at {0} returned no token.", action);
    }
    xml.selectPath(tokenPath);
    token = xml.getInnerXml().trim();
    keyIdentifier = text(xml, rstr + "/RequestedAttachedReference/SecurityTokenReference/KeyIdentifier");
    binarySecret = text(xml, rstr + "/RequestedProofToken/BinarySecret");
    if (requireProofKey && StringUtils.isNullOrEmpty(binarySecret)) {
      throw CoreExceptions.newError("CoreException", "The security token service returned no proof key.", new Object[0]);
    }
  }

  /** The token (the assertion) of a response, as XML. */
  public String extractAssertion(String response, String action) throws ConnectorException2 {
    parseResponse(response, action, false);
    return token;
  }

  private static XmlPathReader load(String response) throws ConnectorException2 {
    XmlPathReader xml = new XmlPathReader();
    try {
      xml.load(response);
    } catch (RuntimeException e) {
      throw CoreExceptions.newError("CoreException", "The security token response could not be read: {0}", StringUtils.getMessage(e));
    }
    if (xml.hasPath("/Envelope/Body/Fault")) {
      String reason = text(xml, "/Envelope/Body/Fault/Reason/Text");
      throw CoreExceptions.newError("CoreException", "The security token service returned a fault: {0}",
          StringUtils.isNullOrEmpty(reason) ? text(xml, "/Envelope/Body/Fault/Code/Subcode/Value") : reason);
    }
    return xml;
  }

  private static String text(XmlPathReader xml, String path) {
    if (!xml.hasPath(path)) {
      return "";
    }
    xml.selectPath(path);
    return xml.getText().trim();
  }

  /**
   * Finds the username endpoint of an STS in its MEX document: endpoint[0] its address (WS-Trust
   * 1.3 preferred), endpoint[1] its Issue SOAP action. False when it has none.
   */
  public static boolean resolveUsernameEndpoint(String metadata, String[] endpoint) {
    if (metadata == null) {
      return false;
    }
    String found13 = null, found2005 = null;
    Matcher m = Pattern.compile("<(?:\\w+:)?Address[^>]*>\\s*(https?://[^<\\s]*usernamemixed[^<\\s]*)\\s*</", Pattern.CASE_INSENSITIVE).matcher(metadata);
    while (m.find()) {
      String address = m.group(1);
      if (address.contains("/13/") && found13 == null) {
        found13 = address;
      } else if (!address.contains("/13/") && found2005 == null) {
        found2005 = address;
      }
    }
    String address = found13 != null ? found13 : found2005;
    if (address == null) {
      return false;
    }
    endpoint[0] = address;
    endpoint[1] = getSoapAction(address, metadata);
    return true;
  }

  /** The Issue SOAP action of an STS endpoint: WS-Trust 1.3 for a /13/ endpoint or a 1.3-only MEX, else 2005. */
  public static String getSoapAction(String stsUrl, String metadata) {
    boolean v13 = stsUrl != null && stsUrl.contains("/13/");
    if (!v13 && (stsUrl == null || !stsUrl.contains("/2005/")) && metadata != null) {
      v13 = metadata.contains(TRUST13) && !metadata.contains(TRUST2005);
    }
    return v13 ? TRUST13 + "/RST/Issue" : TRUST2005 + "/RST/Issue";
  }
}
