/*
 * Sends organization-service SOAP calls. Each overridden setter picks an action name and hands the
 * request to sendMessage. sendMessage wraps the request in a WsSecuritySoapMessage built from the
 * connection properties and posts it with a response callback. Connection tests get a token-check
 * callback instead of the normal response handler.
 */
package ObroVo;

class CrmSoapRequestHandler extends SoapConnection
{
	protected CrmSoapRequestHandler(ConnectionProperties2 properties, XmlParserBase service, 
														 CoreConnection connection)
	{
		super (properties, service, connection);
	}

	@Override
	public void setProperty(String url, String request) throws ConnectorException2 
	{
		// The setters differ only in the action passed to buildActionUrl; setHeader and setField
		// both use Execute but with different flags.
		sendMessage(url, SoapMessageBuilder.buildActionUrl("Create", false), request);
	}

	@Override
	public void setHeader(String url, String request) throws ConnectorException2 
	{
		sendMessage(url, SoapMessageBuilder.buildActionUrl("Execute", false), request);
	}

	@Override
	public void setCookie(String url, String request) throws ConnectorException2 
	{
		sendMessage(url, SoapMessageBuilder.buildActionUrl("Delete", false), request);
	}

	@Override
	public void setParameter(String url, String request) throws ConnectorException2 
	{
		sendMessage(url, SoapMessageBuilder.buildActionUrl("Retrieve", false), request);
	}

	@Override
	public void setOption(String url, String request) throws ConnectorException2 
	{
		sendMessage(url, SoapMessageBuilder.buildActionUrl("Update", false), request);
	}

	@Override
	public void setAttribute(String url, String request) throws ConnectorException2 
	{
		sendMessage(url, SoapMessageBuilder.buildActionUrl("RetrieveMultiple", false), request);
	}

	@Override
	public void setField(String url, String request) throws ConnectorException2 
	{
		sendMessage(url, SoapMessageBuilder.buildActionUrl("Execute", true), request);
	}

	private void sendMessage(String url, String action, String request) throws ConnectorException2 
	{
		// The escaped copy is used only for the log line; the envelope is built from the raw
		// request.
		String escapedRequest = StringUtils.escapeXml(request);
		String connectionId = this.properties.getProperty("connectionid");
		
		String securityData = this.properties.getProperty("securitydata");
		String userName = "";
		String password = "";
		String orgName = "";
		
		if (!StringUtils.isNullOrEmpty(securityData))
		{
			// securitydata is split on ';' into user name, password and organization. Fewer than
			// three parts leaves all three empty, and parts after the third are ignored, so
			// "u;p;org;x" gives user u, password p and organization org.
			String[] parts = StringUtils.split(securityData, ";");
			if((parts != null) && (parts.length >= 3))
			{
				userName = parts[0];
				password = parts[1];
				orgName = parts[2];
			}	
		}

		
		boolean isConnectionTest = isConnectionTest(url);

		String msgFormat = "Decrypted Message [Connection:{0}][Request]\r\n{1}\r\n";
		// Request logging needs a logger and a verbosity of at least 3.
		if ((this.logger != null) && (this.verbosity >= 3))
		{
			this.logger.logFormatted(3, LogCategory.DEFAULT.forSource("ServerClient"),
            			msgFormat, new Object[]{connectionId, escapedRequest});			
		}

		WsSecuritySoapMessage builder = new WsSecuritySoapMessage (userName, password, orgName, 
		                                                           url, action, request, 
		                                                           isConnectionTest, connectionId, 
		                                                           this.logger, this.verbosity, 
		                                                           this.properties.getProperty("_persist_serverversion"));
		String message = builder.build();

		String response = "";
		try 
		{
			AbstractWrapper callback = null; 
			// A connection test gets a SecurityTokenCheck callback; any other call gets a
			// SoapResponseHandler tied to this builder.
			if (isConnectionTest)
			{
				callback = new SecurityTokenCheck(this.session);
			}
			else
			{
				callback = new SoapResponseHandler (builder, this.session);				
			}
			sendRequest(this.properties, url, message, null, callback, this.config);
		}
		catch (ConnectorException2 e)
		{
			// response is filled only here, so the finally block logs a response only when the
			// call failed; the error is still rethrown.
			response = StringUtils.getMessage (e); 
			throw e;
		}
		finally
		{
			if ((this.logger != null) && (this.verbosity >= 3) &&
				!StringUtils.isNullOrEmpty (response))
			{
				this.logger.logFormatted(3, 
            			LogCategory.DEFAULT.forSource("ServerClient"),
            			"Decrypted Message [Connection:{0}][Reponse]\r\n{1}\r\n", 
            			new Object[]{connectionId, response});
			}
		}
	}
}
