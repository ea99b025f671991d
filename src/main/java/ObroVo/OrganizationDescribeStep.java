package ObroVo;

import java.util.ArrayList;

// Describes a Dynamics CRM organization: finds it through the Discovery
// service, then retrieves its record through the Organization service.
public class OrganizationDescribeStep extends BaseCrmRequest implements Executable, EntityConsumer {

    // SOAP body of the Discovery service's RetrieveOrganizations request.
    private static String discoveryRequestTemplate = "\n" +
            "  <soap:Body>\n" +
            "      <dis:Execute xmlns:dis=\"http://schemas.microsoft.com/xrm/2011/Contracts/Discovery\">\n" +
            "         <dis:request xsi:type=\"dis:RetrieveOrganizationsRequest\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
            "            <dis:AccessType>Default</dis:AccessType>\n" +
            "            <dis:Release>Current</dis:Release>\n" +
            "         </dis:request>\n" +
            "      </dis:Execute>\n" +
            "   </soap:Body>\n" +
            "</soap:Envelope>";

    // SOAP body of the Organization service's Retrieve request; {0} is the entity name, {1} the id.
    private static String retrieveRequestTemplate = "\n" +
            "   <soap:Body>\n" +
            "     <Retrieve xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\">\n" +
            "         <entityName>{0}</entityName>\n" +
            "         <id>{1}</id>\n" +
            "         <columnSet xmlns:con=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n" +
            "            <con:AllColumns>true</con:AllColumns>\n" +
            "         </columnSet>\n" +
            "      </Retrieve>\n" +
            "   </soap:Body>\n" +
            "</soap:Envelope>";

    protected String languageCode = "";

    protected String organizationName = "";

    protected String organizationId = "";

    protected String organizationXml = "";

    @Override
    public String getText() {
        return "";
    }

    @Override
    public void execute(OperationContext context) throws ConnectorException2 {
        this.initialize(context);

        AttributeNames.requireValue(AttributeNames.crmUrl, this.settings);
        AttributeNames.requireValue("_persist_serverversion", this.settings);
        String crmUrl = this.settings.getProperty(AttributeNames.crmUrl);

        // Obtain soap client service
        SoapConnection wsClient = this.createClient();

        try {
            // First, call the Discovery service to find the organization
            wsClient.setField(crmUrl + "/XRMServices/2011/Discovery.svc", this.getRequestBody(AttributeNames.organizationId));

            if (StringUtils.isEmpty(this.organizationName)) {
                throw CoreExceptions.newError("Describe Organization", "Specify the organization name for Dynamics CRM Online or Dynamics CRM 2011 with claim-based authentication.", new Object[0]);
            }

            // Next, call the Retrieve service to get the Organization data
            wsClient.setParameter(crmUrl + "/XRMServices/2011/Organization.svc", this.getRequestBody(AttributeNames.pricingDecimalPrecision));

            // Write out the output info
            context.setStringParam(AttributeNames.pricingDecimalPrecision, this.organizationXml);
            context.setStringParam("languageCode", this.languageCode);

            // complete the request
            context.completeRequest();
        }
        catch (ConnectorException2 connectorException) {
            throw connectorException;
        }
        catch (Exception ex) {
            throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(ex), new Object[0]);
        }
    }

    // Takes the values of a parsed response; the first entry names the response.
    @Override
    @SuppressWarnings("unchecked")
    public void accept(Object nodes) throws ConnectorException2 {
        String operation = "";
        ArrayList<String> entities = (ArrayList<String>)nodes;

        if (entities.size() > 0) {
            operation = entities.get(0);
        }

        if (StringUtils.isEqual(operation, "OrganizationIdResp")) {
            // Retrieve the organization ID
            this.organizationId = entities.get(1);
            this.organizationName = entities.get(2);
        }
        else if (StringUtils.isEqual(operation, "PricingDecimalPrecisionResp")) {
            // Keep the organization data and the language code values
            this.organizationXml = entities.get(1);
            this.languageCode = entities.get(3);
        }
    }

    // Builds the SOAP body for the given service type.
    protected String getRequestBody(String serviceType) throws ConnectorException2 {
        if (StringUtils.isEqual(serviceType, AttributeNames.organizationId)) {
            return discoveryRequestTemplate;
        }
        else if (StringUtils.isEqual(serviceType, AttributeNames.pricingDecimalPrecision)) {
            return StringUtils.format(retrieveRequestTemplate, new String[]{"organization", this.organizationName});
        }
        else {
            throw CoreExceptions.newError("Describe Organization", "Unknown service type", new Object[0]);
        }
    }

    // Creates the SOAP client, with this step handling its responses.
    protected SoapConnection createClient() {
        return SoapConnection.create(this.settings, new SoapOrgResponseParser(this), this.connection);
    }
}
