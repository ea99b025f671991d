/*
 * Logs in to an online CRM service by getting an encrypted security token over SOAP. execute calls
 * requestToken, which checks the connection attributes and resolves the target urn.
 * requestSecurityToken then builds and posts a WS-Trust issue request, first asking a federated
 * STS for an assertion when one is configured. The EncryptedData element of the reply and its
 * expiry timestamp are stored on the operation context. A SOAP fault in a failed reply is turned
 * into an error that carries the fault's reason and detail.
 */
package ObroVo;

import java.util.UUID;

public class CrmOnlineLoginRequest extends BaseCrmRequest implements Executable
{
    /**
     * %1$s takes the user name and %2$s the password, both XML-escaped by requestToken; the result
     * is placed in the envelope's security header when no federated STS is used.
     */
    private static String usernameTokenTemplate = "\n" +
            "<o:UsernameToken u:Id=\"uuid-14bed392-2320-44ae-859d-fa4ec83df57a-1\">\n" +
            "    <o:Username>%1$s</o:Username>\n" +
            "    <o:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">%2$s</o:Password>\n" +
            "</o:UsernameToken>";

    /**
     * Placeholders: %1$s created time and %2$s expiry time (a literal Z is appended to each), %3$s
     * the security header content (username token or federated assertion), %4$s a fresh UUID for
     * the message id, %5$s the urn the token applies to, and %6$s the endpoint the message is
     * addressed to.
     */
    private static String envelopeTemplate = "\n" +
            "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"\n" +
            "    xmlns:a=\"http://www.w3.org/2005/08/addressing\"\n" +
            "    xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">\n" +
            "    <soap:Header>\n" +
            "        <a:Action soap:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue\n" +
            "        </a:Action>\n" +
            "        <a:MessageID>urn:uuid:%4$s\n" +
            "        </a:MessageID>\n" +
            "        <a:ReplyTo>\n" +
            "            <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>\n" +
            "        </a:ReplyTo>\n" +
            "        <a:To soap:mustUnderstand=\"1\">%6$s\n" +
            "        </a:To>\n" +
            "        <o:Security soap:mustUnderstand=\"1\"\n" +
            "            xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">\n" +
            "            <u:Timestamp u:Id=\"_0\">\n" +
            "                <u:Created>%1$sZ</u:Created>\n" +
            "                <u:Expires>%2$sZ</u:Expires>\n" +
            "            </u:Timestamp>%3$s\n" +
            "        </o:Security>\n" +
            "    </soap:Header>\n" +
            "    <soap:Body>\n" +
            "        <t:RequestSecurityToken xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">\n" +
            "            <wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\">\n" +
            "                <a:EndpointReference>\n" +
            "                    <a:Address>%5$s</a:Address>\n" +
            "                </a:EndpointReference>\n" +
            "            </wsp:AppliesTo>\n" +
            "            <t:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue\n" +
            "            </t:RequestType>\n" +
            "        </t:RequestSecurityToken>\n" +
            "    </soap:Body>\n" +
            "</soap:Envelope>";

    @Override
    public String getText()
    {
        return "";
    }

    @Override
    public void execute(OperationContext context) throws ConnectorException2
    {
        try
        {
            // The expiry timestamp is stored under expiredTime and the EncryptedData XML under
            // securityData; completeRequest is called only after both are set.
            LoginToken tokenValue = this.requestToken(context);
            context.setStringParam(AttributeNames.expiredTime, tokenValue.identifier);
            context.setStringParam(AttributeNames.securityData, tokenValue.encryptedToken);
            context.completeRequest();
        } catch (Exception e)
        {
            // ServiceFault instances are rethrown unchanged; every other failure is wrapped in a
            // login error that carries its message.
            if (e instanceof ServiceFault)
            {
                throw (ServiceFault)e;
            }
            throw CoreExceptions.newError("CoreException", "Failed to login CRM Server: {0}", StringUtils.getErrorMessage(e));
        }
    }

    /**
     * Checks url, user and password in that order, and a null or empty value for any of them stops
     * the login. It then resolves the urn and the STS endpoint before sending anything.
     */
    private LoginToken requestToken(OperationContext context) throws ConnectorException2
    {
        String url = context.getStringParam(AttributeNames.crmUrl);
        if (StringUtils.isNullOrEmpty(url))
        {
            throw CoreExceptions.newError("CoreException", "The URL attribute is null or empty.");
        }
        String user = context.getStringParam(AttributeNames.user);
        if (StringUtils.isNullOrEmpty(user))
        {
            throw CoreExceptions.newError("CoreException", "The user attribute is null or empty");
        }
        String password = context.getStringParam(AttributeNames.password);
        if (StringUtils.isNullOrEmpty(password))
        {
            throw CoreExceptions.newError("CoreException", "The password attribute is null or empty");
        }
        LoginToken result = new LoginToken();
        result.identifier = SoapMessageBuilder.createTimestamps()[1];
        String urnAddress = "";
        String stsEndpoint = "";
        // An explicit urnAddress attribute takes priority; otherwise the urn is derived from the
        // CRM URL, which throws if the host is not recognised.
        if (StringUtils.isNullOrEmpty(context.getStringParam(AttributeNames.urnAddress)))
        {
            urnAddress = getUrnAddress(url);
        }
        else
        {
            urnAddress = context.getStringParam(AttributeNames.urnAddress);
        }
        stsEndpoint = context.getStringParam(AttributeNames.stsUrl);
        if (StringUtils.isNullOrEmpty(stsEndpoint) || StringUtils.isNullOrEmpty(urnAddress))
        {
            throw CoreExceptions.newError("CoreExcecption", "The urnAddress or stsEndpoint could not be obtained.");
        }
        ConnectionProperties2 settings = context.getParams();
        // Input parameters are applied onto the connection properties before those properties are
        // used for the SOAP posts below.
        StringUtils.applyParams(context.getInputParams(), settings, false);
        // When the configured STS is the fixed online endpoint itself, stsEndpoint is passed as
        // null so the username token is embedded directly. Any other STS value is treated as a
        // federated endpoint that must first issue an assertion. In both cases the final token
        // request goes to the fixed endpoint.
        if (stsEndpoint.equals("https://login.microsoftonline.com/RST2.srf"))
        {
            return this.requestSecurityToken(StringUtils.escapeXml(user), StringUtils.escapeXml(password), "https://login.microsoftonline.com/RST2.srf", null, urnAddress, settings);
        }
        else
        {
            return this.requestSecurityToken(StringUtils.escapeXml(user), StringUtils.escapeXml(password), "https://login.microsoftonline.com/RST2.srf", stsEndpoint, urnAddress, settings);
        }
    }

    /**
     * Builds the security header content, wraps it in the issue envelope and posts it, then
     * returns the EncryptedData XML together with the expiry timestamp used in that envelope. Any
     * parse or shape problem in the reply becomes an error, preferring the SOAP fault text when
     * the reply contains one.
     */
    private LoginToken requestSecurityToken(String user, String password, String microsoftOnlineStSEndpoint, String stsEndpoint, String urnAddress, ConnectionProperties2 settings)
            throws ConnectorException2
    {
        String clientCipher = "";
        // Null or empty stsEndpoint means direct username and password. Otherwise a WS-Trust
        // request for the MicrosoftOnline federation urn is posted to stsEndpoint with the
        // configured soap action, and the returned assertion becomes the header content.
        if (StringUtils.isNullOrEmpty(stsEndpoint))
        {
            clientCipher = String.format(usernameTokenTemplate, user, password);
        }
        else
        {
            WsTrustRequestBuilder tokenRequest = new WsTrustRequestBuilder();
            String action = settings.getProperty(AttributeNames.soapAction);
            clientCipher = tokenRequest.extractAssertion(SoapConnection.postEnvelope(settings, stsEndpoint, tokenRequest
                .buildRequest(user, password, "urn:federation:MicrosoftOnline", stsEndpoint, action), "application/soap+xml", null,
                session, StringUtils.toInt(settings.getProperty(AttributeNames.verbosity), 0), null), action);
        }

        // timestamps[0] fills Created and timestamps[1] fills Expires; the same timestamps[1] is
        // returned as the token identifier, so the stored expiry matches what was sent.
        String[] timestamps = SoapMessageBuilder.createTimestamps();
        String tokenMessage = String.format(envelopeTemplate, timestamps[0], timestamps[1], clientCipher, UUID.randomUUID().toString(), urnAddress,
            microsoftOnlineStSEndpoint);
        String token = "";
        String response2 = SoapConnection.postEnvelope(settings, microsoftOnlineStSEndpoint, tokenMessage, "application/soap+xml", null, session,
            StringUtils.toInt(settings.getProperty(AttributeNames.verbosity), 0), connection);
        try
        {
            XmlPathReader xpath = new XmlPathReader();
            xpath.load(response2);
            // A reply without EncryptedData at this path is rejected; the catch below still gets a
            // chance to report a fault carried in that reply.
            if (!xpath.hasPath("/Envelope/Body/RequestSecurityTokenResponse/RequestedSecurityToken/EncryptedData"))
            {
                throw new ConnectorException2("CoreException",
                    "Failed to login CRM Server: unexpected response. This can be caused by invalid connection settings.");
            }
            xpath.selectPath("/Envelope/Body/RequestSecurityTokenResponse/RequestedSecurityToken/EncryptedData");
            token = xpath.getXml();
        } catch (Exception e)
        {
            // This catch also receives the "unexpected response" error thrown above. If the reply
            // text is non-empty and holds a SOAP fault, the fault-derived error replaces it;
            // otherwise the caught exception's message is wrapped.
            if (!StringUtils.isNullOrEmpty(response2))
            {
                ConnectorException2 exception = parseFaultException(response2);
                if (exception != null)
                {
                    throw exception;
                }
            }

            throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(e));
        }
        LoginToken result = new LoginToken();
        result.identifier = timestamps[1];
        result.encryptedToken = token;
        return result;
    }

    /**
     * Maps the lowercased URL to a urn by substring test, checking hosts in the order written; the
     * first match wins. For example, a URL containing crm4.dynamics.com yields
     * urn:crmemea:dynamics.com. A URL that matches none of the listed hosts throws instead of
     * returning a default.
     */
    private static String getUrnAddress(String url) throws ConnectorException2
    {
        String urnAddress = "";
        if (url.toLowerCase().contains("crm.dynamics.com"))
        {
            urnAddress = "urn:crmna:dynamics.com";
        }
        else if (url.toLowerCase().contains("crm2.dynamics.com"))
        {
            urnAddress = "urn:crmsam:dynamics.com";
        }
        else if (url.toLowerCase().contains("crm3.dynamics.com"))
        {
            urnAddress = "urn:crmcan:dynamics.com";
        }
        else if (url.toLowerCase().contains("crm4.dynamics.com"))
        {
            urnAddress = "urn:crmemea:dynamics.com";
        }
        else if (url.toLowerCase().contains("crm5.dynamics.com"))
        {
            urnAddress = "urn:crmapac:dynamics.com";
        }
        else if (url.toLowerCase().contains("crm6.dynamics.com"))
        {
            urnAddress = "urn:crmoce:dynamics.com";
        }
        else if (url.toLowerCase().contains("crm7.dynamics.com"))
        {
            urnAddress = "urn:crmjpn:dynamics.com";
        }
        else if (url.toLowerCase().contains("crm8.dynamics.com"))
        {
            urnAddress = "urn:crmind:dynamics.com";
        }
        else if (url.toLowerCase().contains("crm9.dynamics.com"))
        {
            urnAddress = "urn:crmgcc:dynamics.com";
        }
        else if (url.toLowerCase().contains("crm10.dynamics.com"))
        {
            urnAddress = "urn:crmtip:dynamics.com";
        }
        else if (url.toLowerCase().contains("crm11.dynamics.com"))
        {
            urnAddress = "urn:crmgbr:dynamics.com";
        }
        else if (url.toLowerCase().contains("crm12.dynamics.com"))
        {
            urnAddress = "urn:crmfra:dynamics.com";
        }
        else if (url.toLowerCase().contains("crm.dynamics.cn"))
        {
            urnAddress = "urn:crmchnazure:dynamicschn.cn";
        }
        else
        {
            throw CoreExceptions.newError("CoreException", "The URN address could not be obtained from the Dynamics CRM URL.");
        }

        return urnAddress;
    }

    /**
     * Returns null when the text has no /Envelope/Body/Fault, so callers can fall back to their
     * own message. Otherwise the code comes from Reason/Text, then Subcode/Value, then
     * "CoreException", and the detail comes from internalerror/text or else the whole reply.
     * Example: reason "Authentication Failure" with no detail gives "[Authentication Failure] "
     * followed by the raw reply.
     */
    private static ConnectorException2 parseFaultException(String text) throws ConnectorException2
    {
        boolean foundFault = false;
        ConnectorException2 ex = null;
        XmlPathReader reader = new XmlPathReader();
        reader.setOption("ResolveXPathOnSet=true");
        reader.load(text);
        if (reader.hasPath("/Envelope/Body/Fault"))
        {
            foundFault = true;
        }

        if (foundFault)
        {
            String code = null;
            String err = null;
            if (reader.hasPath("/Envelope/Body/Fault/Reason/Text"))
            {
                reader.selectPath("/Envelope/Body/Fault/Reason/Text");
                code = reader.getText();
            }
            if (StringUtils.isNullOrEmpty(code) && reader.hasPath("/Envelope/Body/Fault/Code/Subcode/Value"))
            {
                reader.selectPath("/Envelope/Body/Fault/Code/Subcode/Value");
                code = reader.getText();
            }
            if (reader.hasPath("/Envelope/Body/Fault/Detail/error/internalerror/text"))
            {
                reader.selectPath("/Envelope/Body/Fault/Detail/error/internalerror/text");
                err = reader.getText();
            }
            if (StringUtils.isNullOrEmpty(code))
            {
                code = "CoreException";
            }
            if (StringUtils.isNullOrEmpty(err))
            {
                err = text;
            }
            ex = CoreExceptions.newError("CoreException", StringUtils.format("[{0}] {1}", new String[] { code, err }));
        }
        return ex;
    }

    // Class for storing authentication tokens for Username/Password authentication
    class LoginToken
    {
        /**
         * Expiry timestamp of the token, as written into the request envelope.
         */
        public String identifier;

        /**
         * XML of the EncryptedData element from the token response.
         */
        public String encryptedToken;
    }
}
