/*
 * Asks the CRM organization service for its version. execute merges the input parameters into the
 * settings, checks the URL, and passes the endpoint and a fixed request body to a SOAP connection
 * whose response parser reports back to this object. accept then stores the outcome as string
 * parameters on the context and completes the request.
 */
package ObroVo;

public class RetrieveVersionHandler extends BaseCrmRequest implements Executable, EntityConsumer {
    @Override
    public String getText() {
        return "";
    }

    @Override
    public void execute(OperationContext context) throws ConnectorException2 {
        initialize(context);

        ConnectionProperties2 settings = context.getParams();
        // Input parameters are applied to the connection settings before the URL is read, so a URL
        // given as input is taken into account.
        StringUtils.applyParams(context.getInputParams(), settings, false);
        String crmUrl = context.getStringParam(CrmConnectionKeys.crmUrl);
        if (StringUtils.isNullOrEmpty(crmUrl)) {
            throw CoreExceptions.newError("CoreException", "The URL attribute is null or empty.", new Object[0]);
        } else {
            String endpoint = crmUrl + "/XRMServices/2011/Organization.svc";
            XmlParserBase parser = XmlParserBase.createSoapResponseParser(this);
            SoapConnection client = this.createClient(parser);

            try {
                // The body names only the RetrieveVersion request with an empty parameter list, so
                // it needs no settings values.
                String requestXml = "<soap:Body>\n    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n      <request i:type=\"b:RetrieveVersionRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:b=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n        <a:Parameters xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\" />\n        <a:RequestId i:nil=\"true\" />\n        <a:RequestName>RetrieveVersion</a:RequestName>\n      </request>\n    </Execute>\n  </soap:Body>\n</soap:Envelope>";
                client.setHeader(endpoint, requestXml);
            } catch (ConnectorException2 ex) {
                throw ex;
            } catch (Exception e) {
                throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(e), new Object[0]);
            }
        }
    }

    protected SoapConnection createClient(final XmlParserBase parser) throws ConnectorException2 {
        return SoapConnection.create(this.settings, parser, this.connection);
    }

    @Override
    public void accept(Object result) throws ConnectorException2 {
        // The result must be a ResultInfo. On success only success and serverversion are set, and
        // on failure success, errorcode and errormessage are set. completeRequest runs in both
        // cases.
        ResultInfo info = (ResultInfo) result;
        if (info.succeeded) {
            this.context.setStringParam("success", "true");
            this.context.setStringParam("serverversion", info.version);
        } else {
            this.context.setStringParam("success", "false");
            this.context.setStringParam("errorcode", info.errorCode);
            this.context.setStringParam("errormessage", info.errorMessage);
        }

        this.context.completeRequest();
    }
}
