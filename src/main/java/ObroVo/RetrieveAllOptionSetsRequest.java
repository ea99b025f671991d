/*
 * Sends a fixed SOAP Execute request that asks for all option sets, with RetrieveAsIfPublished set
 * to true, to the organization service under the configured CRM URL. Each parsed option set is
 * turned into one completed row of string parameters. execute checks the URL setting and builds a
 * SoapConnection around an option-set metadata parser created with this object. It then hands the
 * service URL and body to the connection's setHeader. accept copies each MetadataBuilder's fields
 * into the context and completes the request.
 */
package ObroVo;

public class RetrieveAllOptionSetsRequest 
    extends BaseCrmRequest implements EntityConsumer, Executable {

	/**
	 * The text holds only the Body and the closing envelope tag, not the opening envelope or a
	 * header. It begins with a newline.
	 */
	private static String soapBody = "\n" +
			"  <soap:Body>\n" +
			"      <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
			"         <request i:type=\"a:RetrieveAllOptionSetsRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n" +
			"            <a:Parameters xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n" +
			"               <a:KeyValuePairOfstringanyType>\n" +
			"                 <b:key>RetrieveAsIfPublished</b:key>\n" +
			"                 <b:value i:type=\"c:boolean\" xmlns:c=\"http://www.w3.org/2001/XMLSchema\">true</b:value>\n" +
		    "               </a:KeyValuePairOfstringanyType>\n" +
			"            </a:Parameters>\n" +
			"            <a:RequestId i:nil=\"true\" />\n" +
			"            <a:RequestName>RetrieveAllOptionSets</a:RequestName>\n" +
			"         </request>\n" +
			"      </Execute>\n" +
			"   </soap:Body>\n" +
			"</soap:Envelope>";

    @Override
    public String getText() {
        // Returns an empty string; the request is described entirely by soapBody.
        return "";
    }

    @Override
    public void execute(OperationContext context) 
            throws ConnectorException2 {
        // Runs before the settings check below, which reads this.settings.
        initialize(context);

        // Fails before any connection is built when the CRM URL setting is missing.
        AttributeNames.requireValue(AttributeNames.crmUrl, this.settings);
        
        SoapConnection rf = 
                createRequestContext(createContext());
        String crmUrl = context.getStringParam(AttributeNames.crmUrl);
        
        String body = getRequestBody(context);
        // The service path is appended to crmUrl exactly as given.
        String url = crmUrl + "/XRMServices/2011/Organization.svc";
        rf.setHeader(url, body);

    }
    
    /**
     * Ignores context and returns the constant body; because it is protected, it can be
     * overridden.
     */
    protected String getRequestBody(OperationContext context) 
            throws ConnectorException2 {
    	return soapBody;
    }
    
    @Override
    public void accept(Object item) 
            throws ConnectorException2 {
    	
		// Each item is cast to MetadataBuilder, so any other type throws ClassCastException. The
		// option set name fills both datasourcecolumnname and columnname.
		MetadataBuilder optionSet = (MetadataBuilder) item;
		context.setStringParam("crmdisplayname", optionSet.displayName);
		context.setStringParam(AttributeNames.description, optionSet.description);
		context.setStringParam(AttributeNames.values, optionSet.optionsText.toString());
		context.setStringParam("datasourcecolumnname", optionSet.name);
		context.setStringParam("datasourcedatatype", optionSet.optionSetType);
        context.setStringParam("columnname", optionSet.name);
        // The raw type is kept in datasourcedatatype while its mapped form goes to systemdatatype,
        // e.g. picklist becomes string, bigint becomes long and money becomes decimal.
        context.setStringParam("systemdatatype", 
                toCrmDataType(optionSet.optionSetType));
        context.setStringParam("isreadonly", "false");
        // Called once per item, after all of its parameters are set.
        context.completeRequest();


    }
    
    protected SoapConnection createRequestContext(XmlParserBase endPt) {

    	return SoapConnection.create(this.settings, endPt, this.connection);
    }

    
    protected XmlParserBase createContext() {
        return XmlParserBase.createOptionSetMetadataHandler(this);
    }

	
	/**
	 * Matching is case-insensitive because of toLowerCase. Most listed types map to string, the
	 * numeric ones to long, int, decimal or double, and an unlisted type throws instead of falling
	 * back to a default.
	 */
	private String toCrmDataType(String type) throws ConnectorException2 {
		String t = type.toLowerCase();
		if (t.equals(("uniqueidentifier"))) return "string";
		if (t.equals(("picklist"))) return "string";
		if (t.equals(("primarykey"))) return "string";
		if (t.equals(("bigint"))) return "long";
		if (t.equals(("money"))) return "decimal";
		if (t.equals(("memo"))) return "string";
		if (t.equals(("virtual"))) return "string";
		if (t.equals(("decimal"))) return "decimal";
		if (t.equals(("float"))) return "double";
		if (t.equals(("boolean"))) return "bool";
		if (t.equals(("string"))) return "string";
		if (t.equals(("lookup"))) return "string";
		if (t.equals(("entityname"))) return "string";
		if (t.equals(("state"))) return "string";
		if (t.equals(("datetime"))) return "datetime";
		if (t.equals(("integer"))) return "int";
		if (t.equals(("owner"))) return "string";
		if (t.equals(("status"))) return "string";
		if (t.equals(("managedproperty"))) return "string";
		if (t.equals(("customer"))) return "string";
		if (t.equals(("partylist"))) return "string";
		if (t.equals(("double"))) return "double";
		throw CoreExceptions.newError("ADOCoreException", "The type {0} could not be resolved.", type);
	}

}
