package ObroVo;

/*
 * Updates one record: sends the record's entity set, id and attributes as an Update request of the
 * organization service and reports whether it succeeded, with the fault's code and message.
 */
public class WhoAmIAction extends BaseCrmRequest implements Executable, EntityConsumer {
	private static String updateBodyTemplate =
			"\n" +
			"  <soap:Body>\n" +
			"      <Update xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
			"         <entity xmlns:b=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n" +
			"            <b:Attributes xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n" +
			"{1}\n" +
			"            </b:Attributes>\n" +
			"            <b:EntityState i:nil=\"true\"/>\n" +
			"            <b:FormattedValues xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\"/>\n" +
			"            <b:Id>{2}</b:Id>\n" +
			"            <b:LogicalName>{0}</b:LogicalName>\n" +
			"            <b:RelatedEntities xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\"/>\n" +
			"         </entity>\n" +
			"      </Update>\n" +
			"   </soap:Body>\n" +
			"</soap:Envelope>";

	@Override
	public String getText() {
		return "";
	}

	@Override
	public void execute(OperationContext context) throws ConnectorException2 {
		initialize(context);
		AttributeNames.requireValue(AttributeNames.crmUrl, settings);
		AttributeNames.requireValue(AttributeNames.entitySet, settings);
		AttributeNames.requireValue(AttributeNames.idProperty, settings);
		AttributeNames.requireValue(AttributeNames.requestAttributes, settings);
		String entitySet = settings.getProperty(AttributeNames.entitySet);
		String id = validateGuid(settings.getProperty(AttributeNames.idProperty));
		String body = StringUtils.format(updateBodyTemplate,
				new String[] { entitySet, settings.getProperty(AttributeNames.requestAttributes), id });
		try {
			createClient(XmlParserBase.createFaultDetailParser(this))
					.setOption(settings.getProperty(AttributeNames.crmUrl) + "/XRMServices/2011/Organization.svc", body);
		} catch (ConnectorException2 e) {
			throw e;
		} catch (Exception e) {
			throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(e), new Object[0]);
		}
	}

	@Override
	public void accept(Object value) throws ConnectorException2 {
		OperationResult result = (OperationResult) value;
		if (result.success) {
			context.setStringParam("success", "true");
		} else {
			context.setStringParam("success", "false");
			context.setStringParam("errorcode", result.errorCode);
			context.setStringParam("errormessage", result.errorMessage);
		}
		context.completeRequest();
	}

	protected SoapConnection createClient(XmlParserBase parser) {
		return SoapConnection.create(settings, parser, connection);
	}
}
