/*
 * execute runs login and writes its four results into the request context before completing the
 * request. login checks the URL, user, password, STS URL and SOAP action in that order, merges the
 * input parameters into the context parameters and builds a WS-Trust request for the discovery
 * service. It then posts that request to the STS endpoint and reads the token, key identifier and
 * binary secret from the response.
 */
package ObroVo;

import java.util.Hashtable;

/**
 * Logs in through the CRM discovery service and stores the returned
 * security token values in the request context.
 */
public class DiscoveryLogin extends BaseCrmRequest implements Executable {

    /**
     * Returns an empty string.
     */
    @Override
    public String getText() {
        return "";
    }

    @Override
    public void execute(OperationContext context) throws ConnectorException2 {
        try {

            TokenInfo tokenInfo = login(context);

            // Stores the second createTimestamps value as expiredTime, the token as securityData,
            // the binary secret as proofToken and the key identifier as assertionId.
            context.setStringParam(AttributeNames.expiredTime, tokenInfo.endpoint);
            context.setStringParam(AttributeNames.securityData, tokenInfo.token);
            context.setStringParam(AttributeNames.proofToken, tokenInfo.expiry);
            context.setStringParam(AttributeNames.assertionId, tokenInfo.refreshToken);
            context.completeRequest();
        } catch (Exception exception) {

            // Every failure lands here, including the validation errors raised in login. A
            // ServiceFault is rethrown unchanged, and anything else is wrapped with a
            // login-failure message.
            if (exception instanceof ServiceFault) {
                throw ((ServiceFault) exception);
            } else {
                throw CoreExceptions.newError("CoreException", "Failed to login CRM Server: {0}", StringTools.errorMessage(exception));
            }


        }
    }

    private TokenInfo login(OperationContext context) throws ConnectorException2 {
        String url = context.getStringParam(AttributeNames.crmUrl);
        String user = null;
        String password = null;

        //validate
        if (StringTools.isNullOrEmpty(url))
            throw CoreExceptions.newError("CoreException", "The URL attribute is null or empty.", new Object[0]);

        user = context.getStringParam(AttributeNames.user);
        if (StringTools.isNullOrEmpty(user))
            throw CoreExceptions.newError("CoreException", "The user attribute is null or empty", new Object[0]);

        password = context.getStringParam(AttributeNames.password);
        if (StringTools.isNullOrEmpty(password))
            throw CoreExceptions.newError("CoreException", "The password attribute is null or empty", new Object[0]);


        if (StringTools.isNullOrEmpty(context.getStringParam(AttributeNames.stsUrl)))
            throw CoreExceptions.newError("CoreException", "The urnAddress or stsEndpoint could not be obtained.", new Object[0]);

        TokenInfo tokenInfo = new TokenInfo();
        // Takes the second of the timestamps returned by createTimestamps.
        tokenInfo.endpoint = SoapMessageBuilder.createTimestamps()[1];

        String securityEndpoint = context.getStringParam(AttributeNames.stsUrl);
        String secAddress = context.getStringParam(AttributeNames.soapAction);

        if(StringTools.isNullOrEmpty(securityEndpoint) || StringTools.isNullOrEmpty(secAddress)){
            throw CoreExceptions.newError("CoreException", "The urnAddress or stsEndpoint could not be obtained.", new Object[0]);
        }

        WsTrustRequestBuilder builder = new WsTrustRequestBuilder();

        ConnectionProperties2 output = context.getParams();
        Hashtable cookies = new Hashtable<>();
        ConnectionProperties2 preconfig = context.getInputParams();

        // Merges the raw input parameter text into the context parameters, which are then sent
        // with the post.
        StringUtils.applyParams(preconfig, output, false);

        // Targets the discovery service path appended to the CRM URL; the trailing true is passed
        // through to the builder.
        String serial = builder.buildRequestForAction(user, password, url+"/XRMServices/2011/Discovery.svc", securityEndpoint, secAddress, true);

        // The verbosity parameter is read with 0 as the default passed to toInt.
        String value = SoapConnection.postEnvelope(output, securityEndpoint, serial, "application/soap+xml", null , this.session, StringTools.toInt(context.getStringParam(AttributeNames.verbosity), 0), connection);

        builder.parseResponse(value, secAddress, false);
        tokenInfo.token = builder.token;
        tokenInfo.refreshToken = builder.keyIdentifier;
        tokenInfo.expiry = builder.binarySecret;

        // Errors from storeCookies are ignored, so a successful login still returns its token.
        try {
            storeCookies(cookies);
        } catch (Exception e){
            //swallow
        }

        return tokenInfo;
    }

    class TokenInfo {

        public String token;
        public String endpoint;
        public String expiry;
        public String refreshToken;
    }
}
