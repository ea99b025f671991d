/*
 * Sends a batch of stored request fragments to the CRM organization SOAP service as one wrapped
 * execute-multiple request, then turns the per-item results into context parameters. execute
 * checks the settings, joins the numbered requestAttributes values, wraps them once, and passes
 * the service URL and body to a SOAP connection. That connection is built around a response parser
 * that is given this object as its consumer, and accept receives the result list.
 */
package ObroVo;

import java.util.ArrayList;

public class OrganizationResponseWriter extends BaseCrmRequest implements Executable, EntityConsumer
{
    @Override
    public String getText() {
        return "";
    }
    
    @Override
    public void execute(final OperationContext endpoint) throws ConnectorException2 {
        this.initialize(endpoint);
        CrmConnectionKeys.requireValue(CrmConnectionKeys.crmUrl, this.settings);
        CrmConnectionKeys.requireValue("_persist_serverversion", this.settings);
        CrmConnectionKeys.requireValue("entitycount", this.settings);
        CrmConnectionKeys.requireNonZero(CrmConnectionKeys.requestAttributes, this.settings);
        
        try {
            final String strSoapRequest = this.buildRequestBody();
            final String strPartnerServiceUrl = this.settings.getProperty(CrmConnectionKeys.crmUrl);
            // The service path is joined by plain concatenation, so a crmUrl ending in a slash
            // yields a doubled slash.
            final String strSoapServiceUrl = strPartnerServiceUrl + "/XRMServices/2011/Organization.svc";
            final XmlParserBase xeSoapRoot = this.getContext();
            final SoapConnection proxy = this.createEndpoint(xeSoapRoot);
            proxy.setHeader(strSoapServiceUrl, strSoapRequest);
        }
        catch (ConnectorException2 e) {
            throw e;
        }
        catch (Exception e2) {
            throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(e2), new Object[0]);
        }
    }
    
    @Override
    public void accept(final Object response) throws ConnectorException2 {
        // The response must be an ArrayList of OperationResult, or the cast throws. A failed item
        // also sets errorcode and errormessage, and completeRequest runs once per item, so three
        // results give three completed requests.
        final ArrayList ee = (ArrayList)response;
        for (int i = 0; i < ee.size(); ++i) {
            final OperationResult batchError = (OperationResult)ee.get(i);
            if (batchError.success) {
                this.context.setStringParam("success", "true");
            }
            else {
                this.context.setStringParam("success", "false");
                this.context.setStringParam("errorcode", batchError.errorCode);
                this.context.setStringParam("errormessage", batchError.errorMessage);
            }
            this.context.completeRequest();
        }
    }
    
    protected SoapConnection createEndpoint(final XmlParserBase xeSoapRoot) {
        return SoapConnection.create(this.settings, xeSoapRoot, this.connection);
    }
    
    protected XmlParserBase getContext() {
        return XmlParserBase.createExecuteMultipleResponseParser(this);
    }
    
    protected String buildRequestBody() throws ConnectorException2 {
        // An entitycount that does not parse gives 0, so no fragments are added. With 3, the
        // values at indexes 0, 1 and 2 are appended in order and wrapped once.
        final int numberOfEntities = StringUtils.toInt(this.settings.getProperty("entitycount"), 0);
        final StringBuilder soapRequests = new StringBuilder();
        for (int i = 0; i < numberOfEntities; ++i) {
            soapRequests.append(this.settings.getProperty(CrmConnectionKeys.requestAttributes, i));
        }
        final String strSoapRequest = this.wrapExecuteMultiple(soapRequests.toString());
        return strSoapRequest;
    }
}
