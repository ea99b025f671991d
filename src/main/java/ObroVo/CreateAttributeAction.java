/*
 * Builds a CreateAttribute SOAP request for an option-set attribute from operation parameters,
 * then records the parsed reply as success or error parameters. The attribute can be a picklist,
 * state, status or multi-select picklist. execute initializes from the operation context and
 * creates a SoapConnection whose generic response parser is given this object. It then builds the
 * request body and passes it, with the organization service URL, to the client.
 * buildCreateAttributeXml picks one of four request shapes and fills the string templates held in
 * the fields from the innermost fragment outward; every parameter value it places in the XML
 * passes through escapeXml first, while the type parameter reaches the XML only through the three
 * mapping methods.
 */
package ObroVo;

/**
 * CreateAttribute Operation
 */
public class CreateAttributeAction extends BaseCrmRequest implements Executable, EntityConsumer {
	/* Attribute Metadata SOAP input elements */
	protected final String attributeMetadataTemplate =
		"              <c:MetadataId i:nil=\"true\" />\n" +
		"              <c:HasChanged i:nil=\"true\" />\n" +
		"              <c:AttributeOf i:nil=\"true\" />\n" +
		"              <c:AttributeType>{0}</c:AttributeType>\n" +
		"              <c:CanBeSecuredForCreate i:nil=\"true\" />\n" +
		"              <c:CanBeSecuredForRead i:nil=\"true\" />\n" +
		"              <c:CanBeSecuredForUpdate i:nil=\"true\" />\n" +
		"              <c:CanModifyAdditionalSettings i:nil=\"true\" />\n" +
		"              <c:ColumnNumber i:nil=\"true\" />\n" +
		"              <c:DeprecatedVersion i:nil=\"true\" />\n" +
		"              <c:Description i:nil=\"true\" />\n" +
		"              <c:DisplayName>\n" +
		"                <a:LocalizedLabels>\n" +
		"                  <a:LocalizedLabel>\n" +
		"                    <c:MetadataId i:nil=\"true\" />\n" +
		"                    <c:HasChanged i:nil=\"true\" />\n" +
		"                    <a:IsManaged i:nil=\"true\" />\n" +
		"                    <a:Label>{2}</a:Label>\n" +
		"                    <a:LanguageCode>{3}</a:LanguageCode>\n" +
		"                  </a:LocalizedLabel>\n" +
		"                </a:LocalizedLabels>\n" +
		"                <a:UserLocalizedLabel i:nil=\"true\" />\n" +
		"              </c:DisplayName>\n" +
		"              <c:EntityLogicalName i:nil=\"true\" />\n" +
		"              <c:IsAuditEnabled i:nil=\"true\" />\n" +
		"              <c:IsCustomAttribute i:nil=\"true\" />\n" +
		"              <c:IsCustomizable i:nil=\"true\" />\n" +
		"              <c:IsManaged i:nil=\"true\" />\n" +
		"              <c:IsPrimaryId i:nil=\"true\" />\n" +
		"              <c:IsPrimaryName i:nil=\"true\" />\n" +
		"              <c:IsRenameable i:nil=\"true\" />\n" +
		"              <c:IsSecured i:nil=\"true\" />\n" +
		"              <c:IsValidForAdvancedFind i:nil=\"true\" />\n" +
		"              <c:IsValidForCreate i:nil=\"true\" />\n" +
		"              <c:IsValidForRead i:nil=\"true\" />\n" +
		"              <c:IsValidForUpdate i:nil=\"true\" />\n" +
		"              <c:LinkedAttributeId i:nil=\"true\" />\n" +
		"              <c:LogicalName>{4}</c:LogicalName>\n" +
		"              <c:RequiredLevel i:nil=\"true\" />\n" +
		"              <c:SchemaName>{5}</c:SchemaName>\n" +
		"              <c:AttributeTypeName xmlns:d=\"http://schemas.microsoft.com/xrm/2013/Metadata\">\n" +
		"                <d:Value>{1}</d:Value>\n" +
		"              </c:AttributeTypeName>\n" +
		"              <c:IntroducedVersion i:nil=\"true\" />\n" +
		"              <c:SourceType i:nil=\"true\" />\n" +
		"              <c:DefaultFormValue i:nil=\"true\" />\n" +
		"{6}\n" +
		"              <c:FormulaDefinition i:nil=\"true\" />\n" +
		"              <c:SourceTypeMask i:nil=\"true\" />";

	/* OptionSet input elements */
	protected final String picklistOptionSetTemplate =
		"              <c:OptionSet>\n" +
		"                <c:MetadataId i:nil=\"true\" />\n" +
		"                <c:HasChanged i:nil=\"true\" />\n" +
		"                <c:Description i:nil=\"true\" />\n" +
		"                <c:DisplayName>\n" +
		"                  <a:LocalizedLabels>\n" +
		"                    <a:LocalizedLabel>\n" +
		"                      <c:MetadataId i:nil=\"true\"/>\n" +
		"                      <c:HasChanged i:nil=\"true\"/>\n" +
		"                      <a:IsManaged i:nil=\"true\"/>\n" +
		"                      <a:Label>{2}</a:Label>\n" +
		"                      <a:LanguageCode>{3}</a:LanguageCode>\n" +
		"                    </a:LocalizedLabel>\n" +
		"                  </a:LocalizedLabels>\n" +
		"                  <a:UserLocalizedLabel i:nil=\"true\"/>\n" +
		"                </c:DisplayName>\n" +
		"                <c:IsCustomOptionSet i:nil=\"true\" />\n" +
		"                <c:IsCustomizable i:nil=\"true\" />\n" +
		"                <c:IsGlobal>false</c:IsGlobal>\n" +
		"                <c:IsManaged i:nil=\"true\" />\n" +
		"                <c:Name>{4}</c:Name>\n" +
		"                <c:OptionSetType>{0}</c:OptionSetType>\n" +
		"                <c:IntroducedVersion i:nil=\"true\" />\n" +
		"{1}\n" +
		"              </c:OptionSet>";

	/**
	 * Global option set fragment with one placeholder, {0} for the option set name. IsGlobal is
	 * true and Options is an empty element, so this fragment defines no options of its own.
	 */
	protected final String globalOptionSetTemplate =
		"              <c:OptionSet>\n" +
		"                <c:MetadataId i:nil=\"true\" />\n" +
		"                <c:HasChanged i:nil=\"true\" />\n" +
		"                <c:Description i:nil=\"true\" />\n" +
		"                <c:DisplayName i:nil=\"true\" />\n" +
		"                <c:IsCustomOptionSet i:nil=\"true\" />\n" +
		"                <c:IsCustomizable i:nil=\"true\" />\n" +
		"                <c:IsGlobal>true</c:IsGlobal>\n" +
		"                <c:IsManaged i:nil=\"true\" />\n" +
		"                <c:Name>{0}</c:Name>\n" +
		"                <c:OptionSetType i:nil=\"true\" />\n" +
		"                <c:IntroducedVersion i:nil=\"true\" />\n" +
		"                <c:Options />\n" +
		"              </c:OptionSet>";

	/**
	 * Wraps the concatenated OptionMetadata fragments. {0} can hold one fragment, several, or
	 * nothing when the indexed count is zero; the last case produces an Options element with only
	 * whitespace inside.
	 */
	protected final String optionsTemplate = "                <c:Options>\n" +
			"{0}\n" +
			"                </c:Options>";

	/**
	 * One option for the picklist, state and status paths: {0} is the label, {1} the language
	 * code, {2} the numeric value and {3} the description. The single-option path passes "" for
	 * {3}, and the indexed path passes each index's own escaped description.
	 */
	protected final String optionMetadataTemplate =
		"                  <c:OptionMetadata>\n" +
		"                    <c:MetadataId i:nil=\"true\" />\n" +
		"                    <c:HasChanged i:nil=\"true\" />\n" +
		"                    <c:Description>{3}</c:Description>\n" +
		"                    <c:IsManaged i:nil=\"true\" />\n" +
		"                    <c:Label>\n" +
		"                      <a:LocalizedLabels>\n" +
		"                        <a:LocalizedLabel>\n" +
		"                          <c:MetadataId i:nil=\"true\" />\n" +
		"                          <c:HasChanged i:nil=\"true\" />\n" +
		"                          <a:IsManaged i:nil=\"true\" />\n" +
		"                          <a:Label>{0}</a:Label>\n" +
		"                          <a:LanguageCode>{1}</a:LanguageCode>\n" +
		"                        </a:LocalizedLabel>\n" +
		"                      </a:LocalizedLabels>\n" +
		"                      <a:UserLocalizedLabel i:nil=\"true\" />\n" +
		"                    </c:Label>\n" +
		"                    <c:Value>{2}</c:Value>\n" +
		"                  </c:OptionMetadata>";

	/* MultiSelect Picklist input elements */
	protected final String multiSelectPicklistTemplate =
		"           <MetadataId i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <HasChanged i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <AttributeOf i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <AttributeType xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\">Virtual</AttributeType>\n" +
		"           <CanBeSecuredForCreate i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <CanBeSecuredForRead i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <CanBeSecuredForUpdate i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <CanModifyAdditionalSettings i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <ColumnNumber i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <DeprecatedVersion i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <Description xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\">\n" +
		"             <a:LocalizedLabels>\n" +
		"               <a:LocalizedLabel>\n" +
		"                 <MetadataId i:nil=\"true\" />\n" +
		"                 <HasChanged i:nil=\"true\" />\n" +
		"                 <a:IsManaged i:nil=\"true\" />\n" +
		"                 <a:Label>{0}</a:Label>\n" +
		"                 <a:LanguageCode>{1}</a:LanguageCode>\n" +
		"               </a:LocalizedLabel>\n" +
		"             </a:LocalizedLabels>\n" +
		"             <a:UserLocalizedLabel i:nil=\"true\" />\n" +
		"           </Description>\n" +
		"           <DisplayName xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\">\n" +
		"             <a:LocalizedLabels>\n" +
		"               <a:LocalizedLabel>\n" +
		"                 <MetadataId i:nil=\"true\" />\n" +
		"                 <HasChanged i:nil=\"true\" />\n" +
		"                 <a:IsManaged i:nil=\"true\" />\n" +
		"                 <a:Label>{2}</a:Label>\n" +
		"                 <a:LanguageCode>{1}</a:LanguageCode>\n" +
		"               </a:LocalizedLabel>\n" +
		"             </a:LocalizedLabels>\n" +
		"             <a:UserLocalizedLabel i:nil=\"true\" />\n" +
		"           </DisplayName>\n" +
		"           <EntityLogicalName i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <ExternalName i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <InheritsFrom i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsAuditEnabled i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsCustomAttribute i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsCustomizable i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsDataSourceSecret i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsFilterable i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsGlobalFilterEnabled i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsManaged i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsPrimaryId i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsPrimaryName i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsRenameable i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsRequiredForForm i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsRetrievable i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsSearchable i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsSecured i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsSortableEnabled i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsValidForAdvancedFind i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsValidForCreate i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsValidForForm i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsValidForGrid i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsValidForRead i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsValidForUpdate i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <LinkedAttributeId i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <LogicalName xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\">{3}</LogicalName>\n" +
		"           <RequiredLevel xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\">\n" +
		"             <a:CanBeChanged>true</a:CanBeChanged>\n" +
		"             <a:ManagedPropertyLogicalName i:nil=\"true\" />\n" +
		"             <a:Value>None</a:Value>\n" +
		"           </RequiredLevel>\n" +
		"           <SchemaName xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\">{3}</SchemaName>\n" +
		"           <AttributeTypeName xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" xmlns:d=\"http://schemas.microsoft.com/xrm/2013/Metadata\">\n" +
		"             <d:Value>MultiSelectPicklistType</d:Value>\n" +
		"           </AttributeTypeName>\n" +
		"           <IntroducedVersion i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <IsLogical i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <SourceType i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <AutoNumberFormat i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <DefaultFormValue i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n" +
		"           <OptionSet xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\">\n" +
		"             <MetadataId i:nil=\"true\" />\n" +
		"             <HasChanged i:nil=\"true\" />\n" +
		"             <Description i:nil=\"true\" />\n" +
		"             <DisplayName i:nil=\"true\" />\n" +
		"             <ExternalTypeName i:nil=\"true\" />\n" +
		"             <IsCustomOptionSet i:nil=\"true\" />\n" +
		"             <IsCustomizable i:nil=\"true\" />\n" +
		"             <IsGlobal>false</IsGlobal>\n" +
		"             <IsManaged i:nil=\"true\" />\n" +
		"             <Name i:nil=\"true\" />\n" +
		"             <OptionSetType>Picklist</OptionSetType>\n" +
		"             <IntroducedVersion i:nil=\"true\" />\n" +
		"             <Options>\n" +
		"                {4}     \n" +
		"             </Options>\n" +
		"             </OptionSet>\n" +
		"             <c:FormulaDefinition i:nil=\"true\" />\n" +
		"             <c:SourceTypeMask i:nil=\"true\" />";

	/**
	 * One option for the multi-select path: {0} is the label, {1} the value and {2} the language
	 * code. The order differs from optionMetadataTemplate, so copying an argument array from there
	 * would put the language code into Value. Its unprefixed elements take the default namespace
	 * declared on the OptionSet element that encloses {4} in multiSelectPicklistTemplate.
	 */
	protected final String colorOptionMetadataTemplate =
		"               <OptionMetadata>\n" +
		"                 <MetadataId i:nil=\"true\" />\n" +
		"                 <HasChanged i:nil=\"true\" />\n" +
		"                 <Color i:nil=\"true\" />\n" +
		"                 <Description i:nil=\"true\" />\n" +
		"                 <ExternalValue i:nil=\"true\" />\n" +
		"                 <IsManaged i:nil=\"true\" />\n" +
		"                 <Label>\n" +
		"                   <a:LocalizedLabels>\n" +
		"                     <a:LocalizedLabel>\n" +
		"                       <MetadataId i:nil=\"true\" />\n" +
		"                       <HasChanged i:nil=\"true\" />\n" +
		"                       <a:IsManaged i:nil=\"true\" />\n" +
		"                       <a:Label>{0}</a:Label>\n" +
		"                       <a:LanguageCode>{2}</a:LanguageCode>\n" +
		"                     </a:LocalizedLabel>\n" +
		"                   </a:LocalizedLabels>\n" +
		"                   <a:UserLocalizedLabel i:nil=\"true\" />\n" +
		"                 </Label>\n" +
		"                 <Value>{1}</Value>\n" +
		"               </OptionMetadata>\n";

	/**
	 * Outer request: {0} is the metadata type appended to "c:" in the i:type of the Attribute
	 * value, {1} the entity logical name, {2} the attribute fragment and {3} the version segment
	 * of the Metadata namespace bound to the c: prefix. The inner fragments write their elements
	 * with c:, so {3} sets the namespace for all of them: "2011" on the picklist, state and status
	 * paths, "9.0" on the multi-select path. The a: prefix used by the LocalizedLabel elements is
	 * bound here on the request element.
	 */
	protected final String soapEnvelopeTemplate = "  <soap:Body>\n" +
				"    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
				"      <request i:type=\"a:CreateAttributeRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n" +
				"        <a:Parameters xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n" +
				"          <a:KeyValuePairOfstringanyType>\n" +
				"            <b:key>Attribute</b:key>\n" +
				"            <b:value i:type=\"c:{0}\" xmlns:c=\"http://schemas.microsoft.com/xrm/{3}/Metadata\">\n" +
				"{2}\n" +
				"            </b:value>\n" +
				"          </a:KeyValuePairOfstringanyType>\n" +
				"          <a:KeyValuePairOfstringanyType>\n" +
				"            <b:key>EntityName</b:key>\n" +
				"            <b:value i:type=\"c:string\" xmlns:c=\"http://www.w3.org/2001/XMLSchema\">{1}</b:value>\n" +
				"          </a:KeyValuePairOfstringanyType>\n" +
				"        </a:Parameters>\n" +
				"        <a:RequestId i:nil=\"true\" />\n" +
				"        <a:RequestName>CreateAttribute</a:RequestName>\n" +
				"      </request>\n" +
				"    </Execute>\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";

	/**
	 * A new client is built on every call, from the inherited settings and connection fields plus
	 * a fresh parser. execute calls this only after initialize(operationContext) has run.
	 */
	protected SoapConnection createClient() {
		return SoapConnection.create(settings, createContext(), connection);
	}

	/**
	 * Passes this object, which implements EntityConsumer, to the generic response parser. accept
	 * casts whatever value it receives to OperationResult.
	 */
	protected XmlParserBase createContext() {
		return XmlParserBase.createGenericResponseParser(this);
	}

	/**
	 * Returns an empty string on every call.
	 */
	@Override
	public String getText() {
		return "";
	}

	@Override
	public void execute(OperationContext operationContext) throws ConnectorException2 {
		// initialize runs outside the try block, so anything it throws propagates unchanged
		// instead of being wrapped in the CoreException below.
		initialize(operationContext);

		// Every exception from creating the client, building the body or calling setHeader lands
		// in the catch. This includes the ConnectorException2 that buildCreateAttributeXml throws
		// for a multi-select picklist without options.
		try {
			SoapConnection client = createClient();

			String requestBody = buildCreateAttributeXml(operationContext);

			// The endpoint is the crmUrl setting with a fixed organization service path appended.
			// It goes to setHeader together with the finished request body.
			client.setHeader(settings.getProperty(AttributeNames.crmUrl) + "/XRMServices/2011/Organization.svc", requestBody);
		} catch (Exception ex) {
			// The caught exception is replaced by a new "CoreException" error that carries only
			// its message text from ExceptionUtil.getMessage, with no format arguments.
			throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(ex), new Object[0]);
		}
	}

	@Override
	public void accept(Object value) throws ConnectorException2 {
		// The cast is unchecked, so a value of any other type fails here with a ClassCastException
		// before any parameter is set.
		OperationResult operationResponse = (OperationResult) value;

		// On success only the "success" flag is written; no error parameters are set.
		if (operationResponse.success) {
			context.setStringParam("success", "true");
					
		} else {
			// On failure the error code and message are copied from the result as they stand, even
			// when they are null.
			context.setStringParam("success", "false");
			context.setStringParam("errorcode", operationResponse.errorCode);
			context.setStringParam("errormessage", operationResponse.errorMessage);
			
		}
		// Runs on both branches, after the result parameters are set.
		context.completeRequest();
	}

	/**
	 * Returns the complete request text. The branches are tested in this order: a non-empty
	 * "entitycount" selects the indexed option path. Otherwise the type "multipicklist" selects
	 * the multi-select path. Failing that, a true global flag selects the global option set path,
	 * and anything else selects the single local option path.
	 */
	private String buildCreateAttributeXml(OperationContext operationContext) throws ConnectorException2 {
		 String apiversion = "2011";		 
		 String metadataName ="";
		 String optionSet ="";
		 String optionMetadata="";
		 // Only the presence of text here selects the indexed branch, not its value. "0" or "abc"
		 // still go there, and the parse further down turns them into a count of 0.
		 String entityCount = operationContext.getStringParam("entitycount");
		 // The language code is read once and shared by every label in every branch, including
		 // each option built in the indexed loop.
		 String lcid = escapeXml(operationContext.getStringParam("languageCode"));
		 
		 if(StringUtils.isEmpty(entityCount)){
			 String  entitySetName= escapeXml(operationContext.getStringParam(AttributeNames.entitySet));
		     // The type is the only value left unescaped. It is compared with fixed words, and
		     // only the constants returned by the mapping methods reach the XML.
		     String  typeName= operationContext.getStringParam(AttributeNames.type);
		     String  schemaName = escapeXml(operationContext.getStringParam(AttributeNames.schemaName));
		     String  attributeLogicalName= escapeXml(operationContext.getStringParam(AttributeNames.logicalName));
		     String optionsetvalues= escapeXml(operationContext.getStringParam(AttributeNames.optionSetInt));
		     String optionsetlabels= escapeXml(operationContext.getStringParam(AttributeNames.optionSetString));
		     String attribute_description= escapeXml(operationContext.getStringParam(AttributeNames.description));
		     
		    // The match is exact and case-sensitive, so "MultiPicklist" falls through to the
		    // global or local option set paths.
		    if(StringUtils.equals("multipicklist", typeName ))
		    {
		    	// Both the option labels and the option values must be non-empty. The description
		    	// is not checked and may be null or empty.
		    	if(  (!StringUtils.isEmpty(optionsetlabels)) && (!StringUtils.isEmpty(optionsetvalues)))
		    	{
    				// The multi-select path emits exactly one option, made from the whole label
    				// and value parameters.
    				optionMetadata = StringUtils.format(colorOptionMetadataTemplate, new String[]{optionsetlabels, optionsetvalues, lcid});
		    		
		    		metadataName ="MultiSelectPicklistAttributeMetadata";
		    		
		    		// Placeholders: {0} is the description label, {1} the language code shared by
		    		// both labels, {2} the display label (the schema name parameter), {3} the
		    		// logical name, and {4} the option. {3} fills both the LogicalName and
		    		// SchemaName elements.
		    		String picklistxml= StringUtils.format(multiSelectPicklistTemplate, new String[]{attribute_description, lcid,schemaName, attributeLogicalName, optionMetadata});
		    		
		    		// multi-select picklists use the 9.0 metadata namespace
		    		String request= StringUtils.format(soapEnvelopeTemplate, new String[]{metadataName, entitySetName, picklistxml,"9.0"});

		    		return request;
		    		
		    	}
		    	// Reached when either option parameter is missing. execute catches this and
		    	// rethrows it as a CoreException with the same message.
		    	throw new ConnectorException2("CoreExecption", StringUtils.format("The value of '{0} is invalid.'", "OptionSetInfo"));
		    	
		    }
		     
		     // The global option set flag is read only on the non-indexed, non-multi-select path.
		     String globalOptionSet = operationContext.getStringParam(AttributeNames.globalOptionSet); 
		    
		    // false is the default passed to toBoolean. Unless the flag resolves to true, the
		    // single local option path below runs.
		    if(StringUtils.toBoolean(globalOptionSet, false)){
		    	// The global option set is named after the attribute's logical name.
		    	optionSet = StringUtils.format(globalOptionSetTemplate, new String[]{attributeLogicalName});
		    	
		   	    // Placeholders: {0} is the AttributeType, {1} the AttributeTypeName value and {2}
		   	    // the display label (the schema name). {3} is the language code, {4} and {5} the
		   	    // logical name for both LogicalName and SchemaName, and {6} the option set. For
		   	    // type "status" this yields "Status", "StatusType" and, below, the request type
		   	    // "StatusAttributeMetadata".
		   	    String attributeXml = StringUtils.format(attributeMetadataTemplate, new String[]{getAttributeTypeName(typeName), getOptionSetTypeName(typeName), schemaName, lcid, attributeLogicalName, attributeLogicalName, optionSet});
		   	    
		   	    metadataName = getAttributeMetadataName(typeName);
		   	    
		   	    return StringUtils.format(soapEnvelopeTemplate, new String[]{metadataName, entitySetName, attributeXml, apiversion});
		    }
		    else{
		    	// a single local option without description
				optionMetadata =StringUtils.format(optionMetadataTemplate,new String[]{optionsetlabels, lcid, optionsetvalues, ""});
				
				// The single local option path wraps exactly one OptionMetadata, with an empty
				// description, in the Options element.
				optionSet =StringUtils.format(optionsTemplate,new String[]{optionMetadata});

			    // OptionSetType reuses getAttributeTypeName, so "picklist" gives "Picklist". The
			    // option set's display label is the schema name and its Name is the logical name.
			    optionSet = StringUtils.format(picklistOptionSetTemplate,new String[]{getAttributeTypeName(typeName), optionSet , schemaName, lcid, attributeLogicalName });
			    
			    // Same placeholder layout as the global path, except that {6} is now a local
			    // option set with one option.
			    String attributeXml = StringUtils.format(attributeMetadataTemplate,new String[]{getAttributeTypeName(typeName), getOptionSetTypeName(typeName), schemaName, lcid, attributeLogicalName, attributeLogicalName, optionSet});
			    
			    metadataName = getAttributeMetadataName(typeName);
			    
			    // The local option set paths use the 2011 Metadata namespace.
			    return StringUtils.format(soapEnvelopeTemplate, new String[]{metadataName, entitySetName, attributeXml, apiversion});
		    
		    }
		    
		    
		 }
		 else{
		 
		 // A non-numeric count parses to the default 0, which skips the loop below.
		 int tempint = StringUtils.parseInt(operationContext.getStringParam("entitycount"), 0);
	    	
	    	// A missing or non-numeric start index parses to 0.
	    	int tempint2 = StringUtils.parseInt(operationContext.getStringParam("entitystartindex"), 0);
	    	
	    	// Entity, type, schema name and logical name are read once, at the start index only.
	    	// Description, value and label are read for every index in the range.
	    	String entitySetName =  escapeXml(operationContext.getIndexedParam(AttributeNames.entitySet, tempint2));    	
	    	String typeName= operationContext.getIndexedParam(AttributeNames.type, tempint2);
	    	String schemaName = escapeXml(operationContext.getIndexedParam(AttributeNames.schemaName, tempint2));
	    	String attributeLogicalName=  escapeXml(operationContext.getIndexedParam(AttributeNames.logicalName, tempint2));
	    	
	    	// Collects the per-index option fragments so they can be placed in a single Options
	    	// element.
	    	StringBuilder options = new StringBuilder();

		    	  // Covers count indices from the start. For example, count "3" and start "2" read
		    	  // indices 2, 3 and 4 and produce three options; count 0 produces none.
		    	  for (int i = tempint2; i < tempint2 + tempint; i++)
			        {
		    		  String desc = escapeXml(operationContext.getIndexedParam(AttributeNames.description, i));
		    		  String optionSetInt = escapeXml(operationContext.getIndexedParam(AttributeNames.optionSetInt, i));
		    		  String optionSetString = escapeXml(operationContext.getIndexedParam(AttributeNames.optionSetString, i));
			    	  // Each option gets its own escaped label, value and description, but all of
			    	  // them share one language code.
			    	  options.append(StringUtils.format(optionMetadataTemplate,new String[]{optionSetString, lcid, optionSetInt, desc}));
			      }

		    	  // The concatenated options become one Options element, which may be empty.
		    	  optionSet =StringUtils.format(optionsTemplate,new String[]{options.toString()});

		    	  // Same option set layout as the single local option path: the mapped type, the
		    	  // schema name as the display label, and the logical name as Name.
		    	  optionSet = StringUtils.format(picklistOptionSetTemplate,new String[]{getAttributeTypeName(typeName), optionSet , schemaName, lcid, attributeLogicalName });
		    	    
		    	  // Unlike the non-indexed paths, {5} receives the schema name, so here SchemaName
		    	  // holds the schema parameter and LogicalName holds the logical name.
		    	  String attributeXml = StringUtils.format(attributeMetadataTemplate,new String[]{getAttributeTypeName(typeName), getOptionSetTypeName(typeName), schemaName, lcid, attributeLogicalName, schemaName, optionSet});
		    	    
		    	  metadataName = getAttributeMetadataName(typeName);
		    	 
		    	  // The indexed path also uses the 2011 Metadata namespace.
		    	  return StringUtils.format(soapEnvelopeTemplate, new String[]{metadataName, entitySetName, attributeXml, apiversion});    
		    	    
		 }
	}

	/**
	 * Encodes a parameter value as XML character data.
	 */
	private static String escapeXml(String value) {
		// Null input returns null, so a missing parameter reaches StringUtils.format as null
		// rather than as an empty string.
		if (value == null) {
			return null;
		}
		// Sized to the input length; the builder grows when entities lengthen the text.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Replaces only the five XML-special characters; every other character is copied
			// unchanged. For example, a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Maps the attribute type parameter to the CRM AttributeType value.
	 */
	private String getAttributeTypeName(String type) throws ConnectorException2 {
		// The match is case-sensitive, so any other type, including null, "multipicklist" or
		// "Picklist", yields an empty string. The result fills both the attribute's AttributeType
		// and the local option set's OptionSetType.
		String atributeTypeName ="";
		if(StringUtils.equals(type, "picklist"))
		{
			atributeTypeName="Picklist";
		}
		else if(StringUtils.equals(type, "state"))
		{
			atributeTypeName="State";
		}
		else if(StringUtils.equals(type, "status"))
		{
			atributeTypeName="Status";
		}
		
		return atributeTypeName;
	}

	/**
	 * Maps the attribute type parameter to the CRM AttributeTypeName value.
	 */
	private String getOptionSetTypeName(String type) throws ConnectorException2 {
		// Maps the same three inputs to the same words with "Type" appended, which fill the
		// AttributeTypeName Value. Any other input yields an empty string.
		String optionSetTypeName="";
		 if(StringUtils.equals(type, "picklist"))
		 {
			 optionSetTypeName ="PicklistType";
		 }else if(StringUtils.equals(type, "state"))
		{
			optionSetTypeName="StateType";
		}
		else if(StringUtils.equals(type, "status"))
		{
			optionSetTypeName="StatusType";
		}
		 
		return optionSetTypeName;
	}

	/**
	 * Maps the attribute type parameter to the metadata type of the request.
	 */
	private String getAttributeMetadataName(String type) {
		// The result becomes the suffix after "c:" in the request's i:type. Inputs other than the
		// three listed yield an empty string; the multi-select request type is set directly in
		// buildCreateAttributeXml and does not pass through here.
		String matadataName="";
		  if(StringUtils.equals(type, "picklist"))
		  {
			  matadataName ="PicklistAttributeMetadata";
		  }
		  else if(StringUtils.equals(type,"state"))
		  {
			  matadataName= "StateAttributeMetadata";
		  }
		  else if(StringUtils.equals(type,"status"))
		  {
			  matadataName= "StatusAttributeMetadata";
		  }
			  return matadataName;
	}
}
