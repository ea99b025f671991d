package ObroVo;

import java.util.UUID;

/*
 * SOAP 2011 message of the Windows (NTLM, Kerberos) sign-in: the request body under an envelope
 * header with the WS-Addressing action, message id and target, the signed-in organization and a
 * WS-Security timestamp. The user is authenticated by the transport (NTLM or Kerberos on the HTTP
 * exchange), with the scheme that the sign-in found; the security data holds no password.
 */
class WsSecuritySoapMessage {
    private static final String ENVELOPE =
        "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\"\n"
        + "  xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">\n"
        + "  <soap:Header>\n"
        + "    <a:Action soap:mustUnderstand=\"1\">%1$s</a:Action>\n"
        + "    <SdkClientVersion xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts\">%2$s</SdkClientVersion>%3$s\n"
        + "    <a:MessageID>urn:uuid:%4$s</a:MessageID>\n"
        + "    <a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>\n"
        + "    <a:To soap:mustUnderstand=\"1\">%5$s</a:To>\n"
        + "    <o:Security soap:mustUnderstand=\"1\" xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
        + "<u:Timestamp u:Id=\"_0\"><u:Created>%6$sZ</u:Created><u:Expires>%7$sZ</u:Expires></u:Timestamp></o:Security>\n"
        + "  </soap:Header>";
    private final String userName;
    private final String authScheme;
    private final String organization;
    private final String url;
    private final String action;
    private final String request;
    private final boolean connectionTest;
    private final String connectionId;
    private final ConnectionLogger logger;
    private final int verbosity;
    private final String serverVersion;
    private final String messageId = UUID.randomUUID().toString();

    public WsSecuritySoapMessage(String userName, String authScheme, String organization, String url, String action,
            String request, boolean connectionTest, String connectionId, ConnectionLogger logger, int verbosity,
            String serverVersion) {
        this.userName = userName;
        this.authScheme = authScheme;
        this.organization = organization;
        this.url = url;
        this.action = action;
        this.request = request;
        this.connectionTest = connectionTest;
        this.connectionId = connectionId;
        this.logger = logger;
        this.verbosity = verbosity;
        this.serverVersion = serverVersion;
    }

    public String getMessageId() {
        return messageId;
    }

    /** The message to post: the envelope header followed by the request body. */
    public String build() {
        String[] times = SoapMessageBuilder.createTimestamps();
        String org = StringUtils.isNullOrEmpty(organization) ? ""
            : "\n    <OrganizationName xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts\">" + StringUtils.escapeXml(organization) + "</OrganizationName>";
        String version = StringUtils.isNullOrEmpty(serverVersion) ? "9.0.9002.0" : serverVersion;
        String message = String.format(ENVELOPE, action, version, org, messageId, url, times[0], times[1]) + request;
        if (logger != null && verbosity >= 5) {
            logger.logFormatted(5, LogCategory.DEFAULT.forSource("ServerClient"), "SOAP Message [Connection:{0}][Id:{1}] built for {2} of {3} ({4}){5}",
                connectionId, messageId, action, userName, authScheme, connectionTest ? ", connection test" : "");
        }
        return message;
    }

    /** The response text as the request's parser takes it: the envelope as received. */
    public String readResponse(String response) throws ConnectorException2 {
        if (StringUtils.isNullOrEmpty(response)) {
            throw CoreExceptions.newError("CoreException", "The server returned no response to {0}.", action);
        }
        return response;
    }
}
