/*
 * Sends a SOAP Create request that makes one record. execute checks the required settings, fills
 * the body template from the context's entity set, attributes and request id, and hands it to a
 * sender built for the service URL. That sender's parser has this request as its consumer, so the
 * reply comes back through accept. accept writes either success and Id or the error code and
 * message into the context, and then completes the request.
 */
package ObroVo;

public class CreateEntityRequest extends BaseCrmRequest implements Executable, EntityConsumer
{
	/**
	 * Placeholders: {0} is the entity logical name, {1} the prebuilt attribute XML inserted as-is,
	 * and {2} the record id.
	 */
	private static String createBodyTemplate =
			"\n" +
					"  <soap:Body>\n" +
					"      <Create xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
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
					"      </Create>\n" +
					"   </soap:Body>\n" +
					"</soap:Envelope>";

	@Override
	public String getText()
	{
		return "";
	}

	@Override
	public void execute(OperationContext context) throws ConnectorException2
	{		
		// The setting checks below read settings, so initialize runs before them.
		initialize(context);
		
		AttributeNames.requireValue(AttributeNames.crmUrl, settings);
		AttributeNames.requireValue(AttributeNames.entitySet, settings);
		AttributeNames.requireValue("_persist_serverversion", settings);
		AttributeNames.requireValue(AttributeNames.requestAttributes, settings);

		// The parser is created with this object, so parsed results reach accept on this instance.
		SoapConnection s = createSender(getCallContext());
		
		String url = context.getStringParam(AttributeNames.crmUrl);

		try
		{
			String xml = buildRequestBody(context);
			// The service path is appended to the configured base URL, so crmUrl should carry no
			// trailing path.
			url += "/XRMServices/2011/Organization.svc";
			s.setProperty(url, xml);
		} catch (ConnectorException2 e)
		{
			throw e;
		} catch (Exception e)
		{
			// Any other failure, such as a formatting or transport error, becomes a
			// "CoreException" error carrying the original message and cause.
			String cause = ExceptionUtil.getMessage(e);
			Object[] details = {};
			throw CoreExceptions.newError("CoreException", cause, e, details);
		}
	}

	@Override
	public void accept(Object result) throws ConnectorException2
	{
        // The result must be an IdResult; any other type fails with a ClassCastException before
        // anything is written to the context.
        IdResult cs = (IdResult) result;

        if (cs.succeeded)
        {
            context.setStringParam("success", "true");
            context.setStringParam("Id", cs.value);
        }
        else
        {
            context.setStringParam("success", "false");
            context.setStringParam("errorcode", cs.errorCode);
            context.setStringParam("errormessage", cs.errorMessage);
        }
        // Runs on both the success and the failure path, so the caller is always released once the
        // result arrives.
        context.completeRequest();
	}

	/**
	 * Builds a String containing the CRM request body.
	 */
	protected String buildRequestBody(OperationContext context) throws ConnectorException2
	{
		String entityName = context.getStringParam(AttributeNames.entitySet);
		String attributes = context.getStringParam(AttributeNames.requestAttributes);
		// The request id goes through validateGuid before it is placed in the Id element.
		String guid = validateGuid(context.getStringParam(AttributeNames.requestId));

		// The array order must match the placeholder numbers: entity name, then attributes, then
		// guid.
		return StringUtils.format(createBodyTemplate,
				new String[]{entityName, attributes, guid});
	}

	protected SoapConnection createSender(XmlParserBase sp)
	{
		return SoapConnection.create(settings, sp, connection);
	}

	protected XmlParserBase getCallContext()
	{
		return XmlParserBase.createSoapFaultParser(this);
	}
}
