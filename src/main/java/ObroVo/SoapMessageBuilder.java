/*
 * Assembles the header part of a SOAP 1.2 envelope for an organization or discovery service call,
 * with WS-Addressing fields and a WS-Security block. buildEnvelope creates a five-minute timestamp
 * window and fills the timestamp template. It can sign that timestamp through buildSecurityHeader,
 * then fills the envelope template with positional arguments. The templates and the timestamp
 * format are static strings set once in the static initializer and shared by every call.
 */
package ObroVo;

import java.util.UUID;

class SoapMessageBuilder {
    private static String timestampFormat;
    protected static String signedInfoTemplate;
    protected static String signatureTemplate;
    protected static String envelopeTemplate;
    protected static String timestampTemplate;

    /**
     * Appends the operation name to the discovery or organization contract namespace to form the
     * WS-Addressing Action value.
     */
    public static String buildActionUrl(String endpoint, boolean isDiscovery) {
        String url = "";
        if (isDiscovery) {
            url = "http://schemas.microsoft.com/xrm/2011/Contracts/Discovery/IDiscoveryService/" + endpoint;
        } else {
            url = "http://schemas.microsoft.com/xrm/2011/Contracts/Services/IOrganizationService/" + endpoint;
        }
        return url;
    }

    public static String buildEnvelope(ConnectionProperties2 props, String proxyUser, String endpoint, String url, boolean isDiscovery) throws ConnectorException2 {
        String[] timestamps = createTimestamps();
        // A non-empty caller id is wrapped in a CallerId header element, and null becomes empty so
        // the %6$s slot prints nothing; an empty string passes through unchanged.
        if (!StringUtils.isEmpty(proxyUser)) {
            proxyUser = "\n    <CallerId xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts\">" + proxyUser + "</CallerId>";
        }
        if (proxyUser == null) {
            proxyUser = "";
        }
        String actionUrl = buildActionUrl(endpoint, isDiscovery);
        String securityData = props.getProperty(AttributeNames.securityData);
        String timestamp = String.format(SoapMessageBuilder.timestampTemplate, timestamps[0], timestamps[1]);
        // Signs only when the configured version differs from the online-version constant and both
        // the proof token and the assertion id are present; otherwise only the stored security
        // data follows the timestamp.
        if (!StringUtils.equals(AttributeNames.crmOnlineVersion, props.getProperty(AttributeNames.crmVersion)) && !StringUtils.isEmpty(props.getProperty(AttributeNames.proofToken)) && !StringUtils.isEmpty(props.getProperty(AttributeNames.assertionId))) {
            securityData += buildSecurityHeader(timestamp, props);
        }
        // Argument order matters: %1$s is the timestamp, %2$s the To address, %3$s the security
        // data, %4$s a fresh random message id, %5$s the action and %6$s the caller id.
        return String.format(SoapMessageBuilder.envelopeTemplate, timestamp, url, securityData, UUID.randomUUID().toString(), actionUrl, proxyUser);
    }

    public static String[] createTimestamps() {
        String[] timestamps = new String[2];
        DateValue now = DateValue.now();
        // Created is now and Expires is five minutes later, both in timestampFormat; the timestamp
        // template appends a Z suffix to each.
        timestamps[0] = now.format(SoapMessageBuilder.timestampFormat, true);
        now.addMinutes(5);
        timestamps[1] = now.format(SoapMessageBuilder.timestampFormat, true);
        return timestamps;
    }

    // Signs the timestamp element with the proof token and wraps it in an XML signature block.
    private static String buildSecurityHeader(String timestamp, ConnectionProperties2 props) throws ConnectorException2 {
        try {
            // Digests the filled timestamp element and puts its Base64 form into the SignedInfo
            // DigestValue; the Reference URI #_0 points at the timestamp's u:Id of _0, so the two
            // must stay equal.
            String b64Hash = StringUtils.encodeBase64(Crypto.digest(StringUtils.toBytes(timestamp)));
            String signedInfo = String.format(SoapMessageBuilder.signedInfoTemplate, b64Hash);
            // The HMAC key is the Base64-decoded proof token, and the Base64 signature goes into
            // the Signature block with the assertion id as its key identifier.
            byte[] signatureHash = Crypto.hmac(StringUtils.toBytes(signedInfo), StringUtils.decodeBase64(props.getProperty(AttributeNames.proofToken)));
            String b64Signature = StringUtils.encodeBase64(signatureHash);
            String securityData = String.format(SoapMessageBuilder.signatureTemplate, signedInfo, b64Signature, props.getProperty(AttributeNames.assertionId));
            return securityData;
        }
        catch (Exception e) {
            throw CoreExceptions.newError("CoreException", "A security token signature could not be generated. Error: {0}", StringUtils.getMessage(e));
        }
    }

    static {
        SoapMessageBuilder.timestampFormat = "yyyy-MM-dd'T'HH:mm:ss.fff";
        SoapMessageBuilder.signedInfoTemplate = "<SignedInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><CanonicalizationMethod Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"></CanonicalizationMethod><SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#hmac-sha1\"></SignatureMethod><Reference URI=\"#_0\"><Transforms><Transform Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"></Transform></Transforms><DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"></DigestMethod><DigestValue>%1$s</DigestValue></Reference></SignedInfo>";
        SoapMessageBuilder.signatureTemplate = "\n<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\">%1$s\n  <SignatureValue>%2$s</SignatureValue>\n  <KeyInfo>\n    <o:SecurityTokenReference xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">\n      <o:KeyIdentifier ValueType=\"http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.0#SAMLAssertionID\">%3$s</o:KeyIdentifier>\n    </o:SecurityTokenReference>\n  </KeyInfo>\n</Signature>";
        SoapMessageBuilder.envelopeTemplate = "\n<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"\n  xmlns:a=\"http://www.w3.org/2005/08/addressing\"\n  xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" \n  xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">\n  <soap:Header>\n    <a:Action soap:mustUnderstand=\"1\">\n    %5$s</a:Action>\n    <SdkClientVersion xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts\">9.0.9002.0</SdkClientVersion>%6$s\n    <a:MessageID>\n    urn:uuid:%4$s</a:MessageID>\n    <a:ReplyTo>\n      <a:Address>\n      http://www.w3.org/2005/08/addressing/anonymous</a:Address>\n    </a:ReplyTo>\n    <a:To soap:mustUnderstand=\"1\">\n    %2$s</a:To>\n    <o:Security soap:mustUnderstand=\"1\"\n    xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">%1$s%3$s\n    </o:Security>\n  </soap:Header>";
        SoapMessageBuilder.timestampTemplate = "<u:Timestamp xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" u:Id=\"_0\"><u:Created>%1$sZ</u:Created><u:Expires>%2$sZ</u:Expires></u:Timestamp>";
    }
}
