/*
 * Runs a named Execute request against the organization service over SOAP. execute makes sure the
 * request name ends in "Request" and builds the SOAP body from the requestbody parameter. It then
 * creates a SoapConnection with a results parser given this object, and passes the service URL and
 * body to setHeader. accept turns a parsed ExecuteResponse into request parameters, either success
 * with returned values or an error code and message, and completes the request. When the request
 * name is missing, execute completes the request immediately with success "false" and an error
 * message.
 */
package ObroVo;

import java.util.Enumeration;

public class SoapExecuteHandler extends BaseCrmRequest implements Executable, EntityConsumer
{
    @Override
    public String getText() {
        return null;
    }
    
    @Override
    public void execute(final OperationContext requestContext) throws ConnectorException2 {
        this.initialize(requestContext);
        requestContext.getStringParam("soapbody");
        String requestName = requestContext.getStringParam("requestname");
        try {
            if (!StringUtils.isNullOrEmpty(requestName)) {
                // For example, "WhoAmI" becomes "WhoAmIRequest". buildSoapBody depends on this
                // suffix because it strips the last seven characters.
                if (!requestName.endsWith("Request")) {
                    requestName += "Request";
                }
                final String crmUrl = super.settings.getProperty(AttributeNames.crmUrl);
                final SoapConnection executor = this.createExecutor(XmlParserBase.createExecuteResultsParser(this));
                // The endpoint is the configured crmUrl followed by the fixed organization service
                // path.
                executor.setHeader(crmUrl + "/XRMServices/2011/Organization.svc", this.buildSoapBody(requestContext, requestName));
            }
            else {
                requestContext.setStringParam("success", "false");
                requestContext.setStringParam("errormessage", "requestname is required");
                requestContext.completeRequest();
            }
        }
        catch (ConnectorException2 connectorException2) {
            // ConnectorException2 passes through unchanged, while any other exception is wrapped
            // in a new "CoreException" error that carries its message.
            throw connectorException2;
        }
        catch (Exception ex) {
            throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(ex), new Object[0]);
        }
    }
    
    @Override
    public void accept(final Object o) throws ConnectorException2 {
        final ExecuteResponse result = (ExecuteResponse)o;
        if (result.success) {
            super.context.setStringParam("success", "true");
            // Each returned key becomes a parameter name as it stands. A value keyed "success"
            // would therefore replace the flag set just above.
            if (result.values.size() > 0) {
                final Enumeration keys = result.values.keys();
                while (keys.hasMoreElements()) {
                    final String s = (String)keys.nextElement();
                    super.context.setStringParam(s, result.values.get(s));
                }
            }
        }
        else {
            super.context.setStringParam("success", "false");
            super.context.setStringParam("errorcode", result.errorCode);
            super.context.setStringParam("errormessage", result.errorMessage);
        }
        // The request is completed for both outcomes, after all of the fields have been written.
        super.context.completeRequest();
    }
    
    protected SoapConnection createExecutor(final XmlParserBase xmlParserBase) throws ConnectorException2 {
        return SoapConnection.create(super.settings, xmlParserBase, super.connection);
    }
    
    protected String buildSoapBody(final OperationContext requestContext, final String s) throws ConnectorException2 {
        final String requestBody = requestContext.getStringParam("requestbody");
        // This removes the "Request" suffix, which is seven characters long. "WhoAmIRequest" gives
        // "WhoAmI" as the RequestName, while the full name fills the type attribute at {0}. The
        // caller must pass a name at least that long.
        final String substring = s.substring(0, s.length() - 7);
        // The workflow request, matched without regard to case, declares its type through an extra
        // r namespace as r:type. Every other request uses i:type. In both templates requestbody is
        // inserted verbatim at {1}.
        if (StringUtils.equalsIgnoreCase(s, "ExecuteWorkflowRequest")) {
            return StringUtils.format("\n  <soap:Body>\n    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n      <request r:type=\"b:{0}\" xmlns:b=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:r=\"http://schemas.microsoft.com/crm/2011/Contracts\">          {1}\n        <b:RequestId i:nil=\"true\" />\n        <b:RequestName>{2}</b:RequestName>\n      </request>\n    </Execute>\n  </soap:Body>\n</soap:Envelope>", new String[] { s, requestBody, substring });
        }
        return StringUtils.format("\n  <soap:Body>\n    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n      <request i:type=\"b:{0}\" xmlns:b=\"http://schemas.microsoft.com/xrm/2011/Contracts\">          {1}\n        <b:RequestId i:nil=\"true\" />\n        <b:RequestName>{2}</b:RequestName>\n      </request>\n    </Execute>\n  </soap:Body>\n</soap:Envelope>", new String[] { s, requestBody, substring });
    }
}
