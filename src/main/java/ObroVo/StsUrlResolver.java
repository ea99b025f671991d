/*
 * Finds the security token service address for a CRM connection and stores it in the operation
 * context. execute checks the url and crmUrl parameters, builds the organization service address
 * and fetches its WSDL to find the imported WSDL location. resolveStsUrl then reads the issuer
 * metadata address from that import, fetches the metadata and asks WsTrustRequestBuilder for the
 * username endpoint. execute takes the logger from the context's connection attribute before
 * either fetch runs.
 */
package ObroVo;

public class StsUrlResolver implements Executable
{
	private ConnectionLogger logger;

	@Override
	public String getText()
	{
		return "";
	}

	@Override
	public void execute(OperationContext context) throws ConnectorException2
	{
		ConnectionProperties2 params = context.getParams();
		StringUtils.applyParams(context.getInputParams(), params, false);
		String url = context.getStringParam(CrmConnectionKeys.url);
		if(StringUtils.isNullOrEmpty(url))
		{
			throw CoreExceptions.newError("CoreException", "The URL attribute is null or empty.", new Object[0]);
		}
		else
		{
			// The url check only guards entry; the service address is built from crmUrl, which
			// must also be non-empty.
			url = context.getStringParam(CrmConnectionKeys.crmUrl);
			if(StringUtils.isNullOrEmpty(url))
			{
				throw CoreExceptions.newError("CoreException", "The URL attribute is null or empty.", new Object[0]);
			}
			else
			{
				// For a crmUrl value X, the WSDL is fetched from X followed by this service path
				// and "?wsdl".
				String serviceUrl = url + "/XRMServices/2011/Organization.svc";
				this.logger = ((CoreConnection) context.getRawAttribute("connection")).getConnection();
				url = this.fetchWsdlImportLocation(serviceUrl, params);
				this.resolveStsUrl(url, params, context);
			}
		}
	}

	private String fetchWsdlImportLocation(String serviceUrl, ConnectionProperties2 params) throws ConnectorException2
	{
		String path = "";
		String location = "";
		String wsdl;

		try
		{
			wsdl = SoapConnection.fetchText(params, serviceUrl + "?wsdl", this.logger);
			XmlPathReader reader = new XmlPathReader();
			reader.parse(wsdl);
			path = "/definitions/import";
			reader.selectPath(path);
			int count = reader.getAttributeCount();

			// Only the first location attribute on the selected import element is used.
			for(int index = 0; index < count; ++index)
			{
				String attributeName = reader.getAttributeName(index);
				if(attributeName.equals("location"))
				{
					location = reader.getAttributeValue(index);
					break;
				}
			}
		}
		catch(Exception e)
		{
			// Any failure while fetching or parsing is rethrown as a CoreException that carries
			// the original message.
			throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(e), new Object[0]);
		}

		if(StringUtils.isNullOrEmpty(location))
		{
			throw CoreExceptions.newError("CoreException", "A valid import wsdl could not be obtained from {0}", serviceUrl);
		}
		else
		{
			return location;
		}
	}

	private void resolveStsUrl(String importUrl, ConnectionProperties2 params, OperationContext context) throws ConnectorException2
	{
		String text = SoapConnection.fetchText(params, importUrl, this.logger);
		XmlValueExtractor extractor = new XmlValueExtractor();
		String addressPath = "/definitions/Policy/ExactlyOne/All/EndorsingSupportingTokens/Policy/IssuedToken/Issuer/Metadata/Metadata/MetadataSection/MetadataReference/Address";
		extractor.addPath(addressPath);
		extractor.parse(text);
		text = extractor.getValue(addressPath);
		if(StringUtils.isNullOrEmpty(text))
		{
			throw CoreExceptions.newError("CoreException", "Unable to get the metadata URL. Check that the value of the InternetFacingDeployment connection property is set correctly.", new Object[0]);
		}
		else
		{
			// resolveUsernameEndpoint fills this array: index 0 holds the STS address and index 1
			// the SOAP action, as they are read below.
			String[] endpoint = new String[2];
			String metadata = SoapConnection.fetchText(params, text, this.logger);
			if(WsTrustRequestBuilder.resolveUsernameEndpoint(metadata, endpoint))
			{
				String stsUrl = endpoint[0];
				String soapAction = endpoint[1];
				context.setStringParam(CrmConnectionKeys.stsUrl, stsUrl);
				context.setStringParam(CrmConnectionKeys.soapAction, soapAction);
				context.completeRequest();
			}
			else
			{
				throw CoreExceptions.newError("CoreException", "The STSUrl could not be obtained.", new Object[0]);
			}
		}
	}
}
