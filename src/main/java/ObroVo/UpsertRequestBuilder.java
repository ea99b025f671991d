/*
 * Builds one ExecuteMultiple request holding an UpsertRequest for each entity, filled from indexed
 * connection settings. It hands the request, with the Organization.svc address, to a SOAP
 * connection. accept reports each result in a list of OperationResult as one completed request.
 */
package ObroVo;

import java.util.ArrayList;

public class UpsertRequestBuilder extends BaseCrmRequest implements Executable, EntityConsumer
{

	@Override
	public String getText()
	{
		return "";
	}

	@Override
	public void execute(OperationContext context) throws ConnectorException2
	{
		// initialize runs before any setting is read. The URL, server version and entity count
		// must be present, and the entity-set and attribute settings must be non-zero, before any
		// text is built.
		initialize(context);
		CrmConnectionKeys.requireValue(CrmConnectionKeys.crmUrl, settings);
		CrmConnectionKeys.requireValue("_persist_serverversion", settings);
		CrmConnectionKeys.requireValue("entitycount", settings);
		CrmConnectionKeys.requireNonZero(CrmConnectionKeys.entitySet, settings);
		CrmConnectionKeys.requireNonZero(CrmConnectionKeys.requestAttributes, settings);
		CrmConnectionKeys.requireNonZero(CrmConnectionKeys.alternateAttributes, settings);
		try
		{
			final String request = buildRequestBody(settings);
			final String server = settings.getProperty(CrmConnectionKeys.crmUrl);
			createResponseFactory(createEndpoint()).setHeader(server + "/XRMServices/2011/Organization.svc", request);
		}
		catch (ConnectorException2 ex)
		{
			// Connector errors pass through unchanged; any other failure becomes a CoreException
			// carrying the original message.
			throw ex;
		}
		catch (Exception ex2)
		{
			throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(ex2), new Object[0]);
		}
	}

	@Override
	public void accept(Object results) throws ConnectorException2
	{
		ArrayList result = (ArrayList) results;
		for (int i = 0; i < result.size(); ++i)
		{
			final OperationResult entityOutcome = (OperationResult) result.get(i);
			if (entityOutcome.success)
			{
				// A success writes only the success flag, while errorcode and errormessage are
				// written only on failure. completeRequest runs once per entity.
				context.setStringParam("success", "true");
			}
			else
			{
				context.setStringParam("success", "false");
				context.setStringParam("errorcode", entityOutcome.errorCode);
				context.setStringParam("errormessage", entityOutcome.errorMessage);
			}
			context.completeRequest();
		}
	}

	protected SoapConnection createResponseFactory(XmlParserBase descriptor) throws ConnectorException2
	{
		return SoapConnection.create(settings, descriptor, connection);
	}

	protected XmlParserBase createEndpoint()
	{
		return XmlParserBase.createExecuteMultipleResponseParser(this);
	}

	protected String buildRequestBody(ConnectionProperties2 connectionProperties) throws ConnectorException2
	{
		// A count of 0 gives an ExecuteMultiple wrapper with no requests. Example: a count of 2
		// reads index 0 and 1 of each indexed setting and concatenates two upsert fragments.
		final int count = StringUtils.parseInt(connectionProperties.getProperty("entitycount"), 0);
		String result = "";
		for (int i = 0; i < count; ++i)
		{
			// Each entity id goes through validateGuid before it is placed in the request.
			final String entityId = validateGuid(connectionProperties.getProperty(CrmConnectionKeys.entityId, i));
			final String entitySet = connectionProperties.getProperty(CrmConnectionKeys.entitySet, i);
			final String requestProperties = connectionProperties.getProperty(CrmConnectionKeys.requestAttributes, i);
			final String alternateKeys = connectionProperties.getProperty(CrmConnectionKeys.alternateAttributes, i);
			result += this.buildUpsertRequest(entitySet, entityId, requestProperties, alternateKeys);
		}
		return wrapExecuteMultiple(result);
	}

	private String buildUpsertRequest(final String entitySet, final String entityId, final String requestProperties, final String alternateKeys)
	{
		// Template placeholders are filled in this order: entity set, attributes, id, request type
		// name, operation name, alternate keys.
		return StringUtils.format(this.targetRequestWithIdXml, new String[]{entitySet, requestProperties, entityId, "UpsertRequest", "Upsert", alternateKeys});
	}
}
