package ObroVo;

/*
 * Organization service client of the token based schemes (OAuth, AzureAD, AzureServicePrincipal):
 * puts each request body under the SOAP 2011 envelope header of its action and posts it as
 * text/xml with a SOAPAction header and the access token as Bearer; the response goes to the
 * request's parser.
 */
class CrmSoapClient extends SoapConnection {

	protected CrmSoapClient(ConnectionProperties2 properties, XmlParserBase session, CoreConnection config) {
		super(properties, session, config);
	}

	@Override
	public void setProperty(String url, String request) throws ConnectorException2 {
		send(url, "Create", false, request);
	}

	@Override
	public void setHeader(String url, String request) throws ConnectorException2 {
		send(url, "Execute", false, request);
	}

	@Override
	public void setCookie(String url, String request) throws ConnectorException2 {
		send(url, "Delete", false, request);
	}

	@Override
	public void setParameter(String url, String request) throws ConnectorException2 {
		send(url, "Retrieve", false, request);
	}

	@Override
	public void setOption(String url, String request) throws ConnectorException2 {
		send(url, "Update", false, request);
	}

	@Override
	public void setAttribute(String url, String request) throws ConnectorException2 {
		send(url, "RetrieveMultiple", false, request);
	}

	@Override
	public void setField(String url, String request) throws ConnectorException2 {
		send(url, "Execute", true, request);
	}

	private void send(String url, String action, boolean isDiscovery, String request) throws ConnectorException2 {
		String callerId = properties.getProperty(AttributeNames.callerId);
		String message = SoapMessageBuilder.buildEnvelope(properties, callerId, action, url, isDiscovery) + request;
		String connectionId = properties.getProperty("connectionid");
		if (logger != null && verbosity >= 3) {
			logger.logFormatted(3, LogCategory.DEFAULT.forSource("ServiceClient"), "SOAP Message [Connection:{0}][Request]\r\n{1}\r\n",
					connectionId, message);
		}
		SecurityTokenCheck handler = new SecurityTokenCheck(session);
		sendSoapRequest(properties, url, SoapMessageBuilder.buildActionUrl(action, isDiscovery), message, handler, config);
	}
}
