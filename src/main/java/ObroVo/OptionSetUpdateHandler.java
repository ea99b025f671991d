/*
 * Builds a SOAP batch that relabels an option of an option set, or renames or relabels a global
 * option set. It then turns the batch response into success or error parameters. execute runs
 * initialize first, then buildRequestBody, which picks one of four request shapes and wraps it in
 * the inherited publishXmlTemplate. The body is handed to a SoapConnection whose response parser
 * calls back into accept with the per-request results. accept writes the outcome into the shared
 * context and completes the request.
 */
package ObroVo;

import java.util.ArrayList;

public class OptionSetUpdateHandler extends BaseCrmRequest implements Executable, EntityConsumer {

	@Override
	public String getText() {
		// Produces no statement text.
		return null;
	}

	@Override
	public void execute(OperationContext requestContext) throws ConnectorException2 {

		// initialize sits outside the try block, so its failures propagate as thrown instead of
		// being wrapped as a CoreException.
		initialize(requestContext);
		try {
			// A new proxy with a fresh response parser is created on every execute call.
			SoapConnection updateWebService = createServiceProxy();

			String params = buildRequestBody(requestContext);
			// The target is the configured crmUrl plus the organization service path. The escaped,
			// assembled body goes in the second argument.
			updateWebService.setHeader(
					settings.getProperty(CrmConnectionKeys.crmUrl) + "/XRMServices/2011/Organization.svc", params);

		} catch (Exception e) {
			// Any failure while creating the proxy, building the body or calling setHeader is
			// rethrown as a CoreException carrying only the message text.
			throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(e), new Object[0]);
		}
	}

	@Override
	public void accept(Object consumeData) throws ConnectorException2 {

		// consumeData must be an ArrayList of OperationResult; any other type fails with a
		// ClassCastException.
		ArrayList list = (ArrayList) consumeData;
		boolean valueRequested = false;
		// First pass records whether the batch holds an UpdateOptionValue result, matched
		// case-insensitively. If so, that result reports success instead of the UpdateOptionSet
		// one.
		for (int i = 0; i < list.size(); i++) {
			if (StringUtils.equalsIgnoreCase(((OperationResult) list.get(i)).requestName, "UpdateOptionValue")) {
				valueRequested = true;
			}
		}
		for (int i = 0; i < list.size(); i++) {

			OperationResult data = (OperationResult) list.get(i);
			// A result is reported when it failed, when it is the UpdateOptionValue result, or
			// when it is the UpdateOptionSet result of a batch without a value request. Example: a
			// combined batch where both steps succeed reports once, from the value result. If the
			// set step fails, its failure is reported as well, so completeRequest runs once per
			// qualifying result.
			if (!data.success || StringUtils.equalsIgnoreCase(data.requestName, "UpdateOptionValue")
					|| (!valueRequested && StringUtils.equalsIgnoreCase(data.requestName, "UpdateOptionSet"))) {

				if (data.success) {
					// A success sets only the success flag; errorcode and errormessage are not
					// touched.
					context.setStringParam("success", "true");
				} else {
					context.setStringParam("success", "false");
					// Error code and message pass through from the result unchanged.
					context.setStringParam("errorcode", data.errorCode);
					context.setStringParam("errormessage", data.errorMessage);
				}
				context.completeRequest();
			}
		}
	}

	protected SoapConnection createServiceProxy() {
		// Overridable factory. The proxy gets its response parser from createRequestContext, which
		// routes the response back to accept.
		return SoapConnection.create(settings, createRequestContext(), connection);
	}

	protected XmlParserBase createRequestContext() {
		// The parser receives this handler as its consumer, which is how response data reaches
		// accept.
		return XmlParserBase.createExecuteMultipleResponseParser(this);
	}

	/**
	 * Reads five string inputs and XML-escapes each before substitution; null inputs stay null.
	 * With no entity set name the option set is addressed globally. Otherwise a single
	 * entity-scoped UpdateOptionValue request is built.
	 */
	private String buildRequestBody(OperationContext requestContext) throws ConnectorException2 {
	    String languageCode = requestContext.getStringParam("languageCode");
		// schemaName serves as the option set name in the global shapes and as the attribute
		// logical name in the entity shape. optionSetString supplies the option label text in
		// both.
		String name = requestContext.getStringParam(CrmConnectionKeys.entitySet);
		String logcalName = requestContext.getStringParam(CrmConnectionKeys.schemaName);
		String optionValue = requestContext.getStringParam(CrmConnectionKeys.optionSetInt);
		String optionSetName = requestContext.getStringParam(CrmConnectionKeys.optionSetString);

		String entityPart = "";

		// without an entity the option set itself is addressed
		if (StringUtils.isEmpty(name)) {

			String globalPart;
			String displayName = requestContext.getStringParam(CrmConnectionKeys.displayNameAttribute);
			// Chooses among three global shapes. No display name gives only UpdateOptionValue. A
			// display name without optionSetString gives only an UpdateOptionSet rename. Both give
			// UpdateOptionSet followed by UpdateOptionValue in one batch.
			if(StringUtils.isEmpty(displayName)) {

				// Slots here: {2} numeric value, {1} option set name, {4} label text and {3}
				// language code. MergeLabels is always sent as false.
				globalPart = "<c:OrganizationRequest i:type=\"a:UpdateOptionValueRequest\">\n"
						+ "                <a:Parameters>\n"
						+ "                  <a:KeyValuePairOfstringanyType>\n"
						+ "                    <b:key>Value</b:key>\n"
						+ "                    <b:value i:type=\"d:int\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{2}</b:value>\n"
						+ "                  </a:KeyValuePairOfstringanyType>\n"
						+ "                  <a:KeyValuePairOfstringanyType>\n"
						+ "                    <b:key>MergeLabels</b:key>\n"
						+ "                    <b:value i:type=\"d:boolean\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">false</b:value>\n"
						+ "                  </a:KeyValuePairOfstringanyType>\n"
						+ "                  <a:KeyValuePairOfstringanyType>\n"
						+ "                    <b:key>OptionSetName</b:key>\n"
						+ "                    <b:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{1}</b:value>\n"
						+ "                  </a:KeyValuePairOfstringanyType>\n"
						+ "                  <a:KeyValuePairOfstringanyType>\n"
						+ "                    <b:key>Label</b:key>\n" + "                    <b:value i:type=\"a:Label\">\n"
						+ "                      <a:LocalizedLabels>\n"
						+ "                        <a:LocalizedLabel>\n"
						+ "                          <MetadataId i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n"
						+ "                          <HasChanged i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n"
						+ "                          <a:IsManaged i:nil=\"true\" />\n" + "                          <a:Label>{4}</a:Label>\n"
						+ "                          <a:LanguageCode>{3}</a:LanguageCode>\n"
						+ "                        </a:LocalizedLabel>\n" + "                      </a:LocalizedLabels>\n"
						+ "                      <a:UserLocalizedLabel i:nil=\"true\" />\n"
						+ "                    </b:value>\n" + "                  </a:KeyValuePairOfstringanyType>\n"
						+ "                </a:Parameters>\n" 
						+ "                <a:RequestId i:nil=\"true\" />\n"
						+ "                <a:RequestName>UpdateOptionValue</a:RequestName>\n"
						+ "              </c:OrganizationRequest>";
			} else if(StringUtils.isEmpty(optionSetName)) {
					// Renames the set: {0} display name becomes the set's label in language {3},
					// and {1} names the set. Options is sent empty.
					globalPart = "<c:OrganizationRequest i:type=\"a:UpdateOptionSetRequest\">\n"
					+ "                <a:Parameters>\n"
					+ "                  <a:KeyValuePairOfstringanyType>\n"
					+ "                    <b:key>OptionSet</b:key>\n"
					+ "                    <b:value i:type=\"d:OptionSetMetadata\" xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Metadata\">\n"
					+ "                     <d:MetadataId i:nil=\"true\" />\n"
					+ "                     <d:HasChanged i:nil=\"true\" />\n"
					+ "                     <d:Description i:nil=\"true\" />\n"
					+ "                     <d:DisplayName>\n"
					+ "                       <a:LocalizedLabels>\n"
					+ "                         <a:LocalizedLabel>\n"
					+ "                           <d:MetadataId i:nil=\"true\" />\n"
					+ "                           <d:HasChanged i:nil=\"true\" />\n"
					+ "                           <a:IsManaged i:nil=\"true\" />\n"
					+ "                           <a:Label>{0}</a:Label>\n"
					+ "                           <a:LanguageCode>{3}</a:LanguageCode>\n"
					+ "                         </a:LocalizedLabel>\n"
					+ "                       </a:LocalizedLabels>\n"
					+ "                       <a:UserLocalizedLabel i:nil=\"true\" />\n"
					+ "                      </d:DisplayName>\n"
					+ "                    <d:IsCustomOptionSet i:nil=\"true\" />\n"
					+ "                    <d:IsCustomizable i:nil=\"true\" />\n"
					+ "                    <d:IsGlobal i:nil=\"true\" />\n"
					+ "                    <d:IsManaged i:nil=\"true\" />\n"
					+ "                    <d:Name>{1}</d:Name>\n"
					+ "                    <d:OptionSetType i:nil=\"true\" />\n"
					+ "                    <d:IntroducedVersion i:nil=\"true\" />\n"
					+ "                    <d:Options />\n"
					+ "                  </b:value>\n"
					+ "                  </a:KeyValuePairOfstringanyType>\n"
					+ "                  <a:KeyValuePairOfstringanyType>\n"
					+ "                    <b:key>MergeLabels</b:key>\n"
					+ "                    <b:value i:type=\"e:boolean\" xmlns:e=\"http://www.w3.org/2001/XMLSchema\">false</b:value>\n"
					+ "                  </a:KeyValuePairOfstringanyType>\n"
					+ "                </a:Parameters>\n" 
					+ "                <a:RequestId i:nil=\"true\" />\n"
					+ "                <a:RequestName>UpdateOptionSet</a:RequestName>\n"
					+ "              </c:OrganizationRequest>";
			} else {
					// Concatenates the UpdateOptionSet and UpdateOptionValue requests of the two
					// shapes above, with the same slot meanings, so one batch renames the set and
					// relabels the option.
					globalPart = "<c:OrganizationRequest i:type=\"a:UpdateOptionSetRequest\">\n"
					+ "                <a:Parameters>\n"
					+ "                  <a:KeyValuePairOfstringanyType>\n"
					+ "                    <b:key>OptionSet</b:key>\n"
					+ "                    <b:value i:type=\"d:OptionSetMetadata\" xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Metadata\">\n"
					+ "                     <d:MetadataId i:nil=\"true\" />\n"
					+ "                     <d:HasChanged i:nil=\"true\" />\n"
					+ "                     <d:Description i:nil=\"true\" />\n"
					+ "                     <d:DisplayName>\n"
					+ "                       <a:LocalizedLabels>\n"
					+ "                         <a:LocalizedLabel>\n"
					+ "                           <d:MetadataId i:nil=\"true\" />\n"
					+ "                           <d:HasChanged i:nil=\"true\" />\n"
					+ "                           <a:IsManaged i:nil=\"true\" />\n"
					+ "                           <a:Label>{0}</a:Label>\n"
					+ "                           <a:LanguageCode>{3}</a:LanguageCode>\n"
					+ "                         </a:LocalizedLabel>\n"
					+ "                       </a:LocalizedLabels>\n"
					+ "                       <a:UserLocalizedLabel i:nil=\"true\" />\n"
					+ "                      </d:DisplayName>\n"
					+ "                    <d:IsCustomOptionSet i:nil=\"true\" />\n"
					+ "                    <d:IsCustomizable i:nil=\"true\" />\n"
					+ "                    <d:IsGlobal i:nil=\"true\" />\n"
					+ "                    <d:IsManaged i:nil=\"true\" />\n"
					+ "                    <d:Name>{1}</d:Name>\n"
					+ "                    <d:OptionSetType i:nil=\"true\" />\n"
					+ "                    <d:IntroducedVersion i:nil=\"true\" />\n"
					+ "                    <d:Options />\n"
					+ "                  </b:value>\n"
					+ "                  </a:KeyValuePairOfstringanyType>\n"
					+ "                  <a:KeyValuePairOfstringanyType>\n"
					+ "                    <b:key>MergeLabels</b:key>\n"
					+ "                    <b:value i:type=\"e:boolean\" xmlns:e=\"http://www.w3.org/2001/XMLSchema\">false</b:value>\n"
					+ "                  </a:KeyValuePairOfstringanyType>\n"
					+ "                </a:Parameters>\n" 
					+ "                <a:RequestId i:nil=\"true\" />\n"
					+ "                <a:RequestName>UpdateOptionSet</a:RequestName>\n"
					+ "              </c:OrganizationRequest>"
					+ "<c:OrganizationRequest i:type=\"a:UpdateOptionValueRequest\">\n"
					+ "                <a:Parameters>\n"
					+ "                  <a:KeyValuePairOfstringanyType>\n"
					+ "                    <b:key>Value</b:key>\n"
					+ "                    <b:value i:type=\"d:int\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{2}</b:value>\n"
					+ "                  </a:KeyValuePairOfstringanyType>\n"
					+ "                  <a:KeyValuePairOfstringanyType>\n"
					+ "                    <b:key>MergeLabels</b:key>\n"
					+ "                    <b:value i:type=\"d:boolean\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">false</b:value>\n"
					+ "                  </a:KeyValuePairOfstringanyType>\n"
					+ "                  <a:KeyValuePairOfstringanyType>\n"
					+ "                    <b:key>OptionSetName</b:key>\n"
					+ "                    <b:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{1}</b:value>\n"
					+ "                  </a:KeyValuePairOfstringanyType>\n"
					+ "                  <a:KeyValuePairOfstringanyType>\n"
					+ "                    <b:key>Label</b:key>\n" + "                    <b:value i:type=\"a:Label\">\n"
					+ "                      <a:LocalizedLabels>\n"
					+ "                        <a:LocalizedLabel>\n"
					+ "                          <MetadataId i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n"
					+ "                          <HasChanged i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n"
					+ "                          <a:IsManaged i:nil=\"true\" />\n" + "                          <a:Label>{4}</a:Label>\n"
					+ "                          <a:LanguageCode>{3}</a:LanguageCode>\n"
					+ "                        </a:LocalizedLabel>\n" + "                      </a:LocalizedLabels>\n"
					+ "                      <a:UserLocalizedLabel i:nil=\"true\" />\n"
					+ "                    </b:value>\n" + "                  </a:KeyValuePairOfstringanyType>\n"
					+ "                </a:Parameters>\n" 
					+ "                <a:RequestId i:nil=\"true\" />\n"
					+ "                <a:RequestName>UpdateOptionValue</a:RequestName>\n"
					+ "              </c:OrganizationRequest>";
			}
			// Array order fixes the slot meanings: 0 display name, 1 schema name, 2 option value,
			// 3 language code, 4 optionSetString. A shape may leave a slot unused, such as 0 in
			// the value-only shape.
			globalPart = StringUtils.format(globalPart,
					new String[] { escapeXml(displayName), escapeXml(logcalName), escapeXml(optionValue),
							escapeXml(languageCode), escapeXml(optionSetName) });
			// The wrapper takes the escaped schema name, the request XML unescaped because it is
			// already markup, and the marker optionset.
			return StringUtils.format(publishXmlTemplate,
					new String[] { escapeXml(logcalName), globalPart, "optionset" });
		}

		// Entity shape slots: {0} entity logical name, {1} attribute logical name, {2} value, {3}
		// label text and {4} language code.
		entityPart = "<c:OrganizationRequest i:type=\"a:UpdateOptionValueRequest\">\n"
				+ "                <a:Parameters>\n" + "                  <a:KeyValuePairOfstringanyType>\n"
				+ "                    <b:key>Value</b:key>\n"
				+ "                    <b:value i:type=\"d:int\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{2}</b:value>\n"
				+ "                  </a:KeyValuePairOfstringanyType>\n"
				+ "                  <a:KeyValuePairOfstringanyType>\n"
				+ "                    <b:key>MergeLabels</b:key>\n"
				+ "                    <b:value i:type=\"d:boolean\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">false</b:value>\n"
				+ "                  </a:KeyValuePairOfstringanyType>\n"
				+ "                  <a:KeyValuePairOfstringanyType>\n"
				+ "                    <b:key>EntityLogicalName</b:key>\n"
				+ "                    <b:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{0}</b:value>\n"
				+ "                  </a:KeyValuePairOfstringanyType>\n"
				+ "                  <a:KeyValuePairOfstringanyType>\n"
				+ "                    <b:key>AttributeLogicalName</b:key>\n"
				+ "                    <b:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{1}</b:value>\n"
				+ "                  </a:KeyValuePairOfstringanyType>\n"
				+ "                  <a:KeyValuePairOfstringanyType>\n"
				+ "                    <b:key>Label</b:key>\n" + "                    <b:value i:type=\"a:Label\">\n"
				+ "                      <a:LocalizedLabels>\n"
				+ "                        <a:LocalizedLabel>\n"
				+ "                          <MetadataId i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n"
				+ "                          <HasChanged i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n"
				+ "                          <a:IsManaged i:nil=\"true\" />\n" + "                          <a:Label>{3}</a:Label>\n"
				+ "                          <a:LanguageCode>{4}</a:LanguageCode>\n"
				+ "                        </a:LocalizedLabel>\n" + "                      </a:LocalizedLabels>\n"
				+ "                      <a:UserLocalizedLabel i:nil=\"true\" />\n"
				+ "                    </b:value>\n" + "                  </a:KeyValuePairOfstringanyType>\n"
				+ "                </a:Parameters>\n" 
				+ "                <a:RequestId i:nil=\"true\" />\n"
				+ "                <a:RequestName>UpdateOptionValue</a:RequestName>\n"
				+ "              </c:OrganizationRequest>";

		// Slots 3 and 4 are swapped relative to the global branch to match the entity template: 3
		// is the label text and 4 the language code.
		entityPart = StringUtils.format(entityPart,
				new String[] {  escapeXml(name), escapeXml(logcalName), escapeXml(optionValue),
						escapeXml(optionSetName), escapeXml(languageCode) });

		// The wrapper receives the escaped entity name and the marker entity.
		return StringUtils.format(publishXmlTemplate,
				new String[] { escapeXml(name),
						entityPart,
						"entity"});

	}

	/**
	 * Replaces the five XML special characters with entities and copies every other character;
	 * null returns null. Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// Starts at the input length and grows as entities lengthen the text.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
