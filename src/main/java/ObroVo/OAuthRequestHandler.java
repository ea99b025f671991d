/*
 * Runs the OAuth operation named by the operationName input, then copies its results and some
 * connection settings to the outputs before completing the request.
 */
package ObroVo;

public class OAuthRequestHandler extends CrmCommandBase implements Executable
{
	@Override
	public String getText()
	{
		return null;
	}

	@Override
	public void execute(OperationContext context) throws ConnectorException2
	{
		initialize(context);

		OAuthResponse responseContext = new OAuthResponse();
		// Properties are loaded from the context, overlaid with the input params and validated
		// before any operation runs.
		ContextLoader.load(context, this.properties);
		StringUtils.applyParams(context.getInputParams(), this.properties, true);
		SettingsValidator.validate(this.properties);
		String operation = context.getStringParam("operationName");

		// Names match case-insensitively; an unknown name runs nothing but still reaches the
		// output copying and completeRequest.
		if (StringUtils.equalsIgnoreCase(operation, "GetOAuthAccessToken") || StringUtils.equalsIgnoreCase(operation, "RefreshOAuthAccessToken"))
		{
			context.execute(new XmlEnvelopeWriter(), this.properties, responseContext);
			String oauthAccessToken = responseContext.values.get("OAuthAccessToken");
			if (!StringUtils.isEmpty(oauthAccessToken))
			{
				// The token is stored before fillMissingServerSettings runs; an empty or missing
				// token skips both steps.
				this.properties.set("oauthaccesstoken", oauthAccessToken);
				fillMissingServerSettings();
			}
		}
		else if (StringUtils.equalsIgnoreCase(operation, "GetOAuthAuthorizationURL"))
		{
			context.execute(new RequestHandler2(), this.properties, responseContext);
		}

		String[] names = responseContext.values.keys();
		for (int i = 0; i < names.length; i++)
		{
			context.setStringParam(names[i], responseContext.values.get(names[i]));
		}

		// Each of these three settings is copied only when it is non-empty, so an absent one
		// leaves its output unset.
		String serverVersion = this.connection.getSetting("_persist_serverversion");
		if (!StringUtils.isEmpty(serverVersion))
		{
			context.setStringParam("ServerVersion", serverVersion);
		}

		String languageCode = this.connection.getSetting("languageCode");
		if (!StringUtils.isEmpty(languageCode))
		{
			context.setStringParam("LanguageCode", languageCode);
		}

		String pricingPrecision = this.connection.getSetting("_persist_pricingprecision");
		if (!StringUtils.isEmpty(pricingPrecision))
		{
			context.setStringParam("PricingPrecision", pricingPrecision);
		}

		context.completeRequest();
	}
}
