package ObroVo;

/**
 * CreateOptionSet Operation: creates a global option set (logical name, display name and
 * description from the request) with its first option (label and value), and reports
 * success, errorcode and errormessage.
 */
public class CreateOptionSetAction extends BaseCrmRequest implements Executable, EntityConsumer {
	protected final String soapEnvelopeTemplate = "  <soap:Body>\n" +
		"    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
		"      <request i:type=\"a:CreateOptionSetRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n" +
		"        <a:Parameters xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n" +
		"          <a:KeyValuePairOfstringanyType>\n" +
		"            <b:key>OptionSet</b:key>\n" +
		"            <b:value i:type=\"c:OptionSetMetadata\" xmlns:c=\"http://schemas.microsoft.com/xrm/2011/Metadata\">\n" +
		"              <c:MetadataId i:nil=\"true\" />\n" +
		"              <c:HasChanged i:nil=\"true\" />\n" +
		"              <c:Description>{0}</c:Description>\n" +
		"              <c:DisplayName>{1}</c:DisplayName>\n" +
		"              <c:IsCustomOptionSet i:nil=\"true\" />\n" +
		"              <c:IsCustomizable i:nil=\"true\" />\n" +
		"              <c:IsGlobal>true</c:IsGlobal>\n" +
		"              <c:IsManaged i:nil=\"true\" />\n" +
		"              <c:Name>{2}</c:Name>\n" +
		"              <c:OptionSetType>Picklist</c:OptionSetType>\n" +
		"              <c:IntroducedVersion i:nil=\"true\" />\n" +
		"              <c:Options>\n" +
		"                <c:OptionMetadata>\n" +
		"                  <c:MetadataId i:nil=\"true\" />\n" +
		"                  <c:HasChanged i:nil=\"true\" />\n" +
		"                  <c:Description i:nil=\"true\" />\n" +
		"                  <c:IsManaged i:nil=\"true\" />\n" +
		"                  <c:Label>{3}</c:Label>\n" +
		"                  <c:Value>{4}</c:Value>\n" +
		"                </c:OptionMetadata>\n" +
		"              </c:Options>\n" +
		"            </b:value>\n" +
		"          </a:KeyValuePairOfstringanyType>\n" +
		"        </a:Parameters>\n" +
		"        <a:RequestId i:nil=\"true\" />\n" +
		"        <a:RequestName>CreateOptionSet</a:RequestName>\n" +
		"      </request>\n" +
		"    </Execute>\n" +
		"  </soap:Body>\n" +
		"</soap:Envelope>";

	/* A label in the language of the connection */
	protected final String labelTemplate =
		"\n                <a:LocalizedLabels>\n" +
		"                  <a:LocalizedLabel>\n" +
		"                    <c:MetadataId i:nil=\"true\" />\n" +
		"                    <c:HasChanged i:nil=\"true\" />\n" +
		"                    <a:IsManaged i:nil=\"true\" />\n" +
		"                    <a:Label>{0}</a:Label>\n" +
		"                    <a:LanguageCode>{1}</a:LanguageCode>\n" +
		"                  </a:LocalizedLabel>\n" +
		"                </a:LocalizedLabels>\n" +
		"                <a:UserLocalizedLabel i:nil=\"true\" />\n              ";

	@Override
	public String getText() {
		return "";
	}

	@Override
	public void execute(OperationContext operationContext) throws ConnectorException2 {
		initialize(operationContext);
		AttributeNames.requireValue(AttributeNames.crmUrl, this.settings);
		AttributeNames.requireValue(AttributeNames.logicalName, operationContext.getInputParams());
		AttributeNames.requireValue(AttributeNames.optionSetInt, operationContext.getInputParams());
		try {
			SoapConnection client = SoapConnection.create(settings, XmlParserBase.createGenericResponseParser(this), connection);
			client.setHeader(settings.getProperty(AttributeNames.crmUrl) + "/XRMServices/2011/Organization.svc", buildRequestXml(operationContext));
		} catch (ConnectorException2 ex) {
			throw ex;
		} catch (Exception ex) {
			throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(ex), new Object[0]);
		}
	}

	@Override
	public void accept(Object value) throws ConnectorException2 {
		OperationResult operationResponse = (OperationResult) value;
		if (operationResponse.success) {
			context.setStringParam("success", "true");
		} else {
			context.setStringParam("success", "false");
			context.setStringParam("errorcode", operationResponse.errorCode);
			context.setStringParam("errormessage", operationResponse.errorMessage);
		}
		context.completeRequest();
	}

	private String buildRequestXml(OperationContext operationContext) throws ConnectorException2 {
		String lcid = StringUtils.escapeXml(operationContext.getStringParam("languageCode"));
		String rawName = operationContext.getStringParam(AttributeNames.logicalName);
		String name = StringUtils.escapeXml(rawName);
		String displayName = operationContext.getStringParam(AttributeNames.schemaName);
		String description = operationContext.getStringParam(AttributeNames.description);
		String optionLabel = operationContext.getStringParam(AttributeNames.optionSetString);
		String optionValue = StringUtils.escapeXml(operationContext.getStringParam(AttributeNames.optionSetInt));
		return StringUtils.format(soapEnvelopeTemplate, new String[] {
			label(description, lcid), label(StringUtils.isEmpty(displayName) ? rawName : displayName, lcid), name, label(optionLabel, lcid), optionValue });
	}

	/**
	 * The label element content of a text; empty when there is no text.
	 */
	private String label(String text, String lcid) {
		if (StringUtils.isEmpty(text)) {
			return "";
		}
		return StringUtils.format(labelTemplate, new String[] { StringUtils.escapeXml(text), lcid });
	}
}
