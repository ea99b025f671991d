/*
 * Each overridden setter wraps its command text in a SOAP envelope for a fixed operation name,
 * appends the command body, sends the message through the connection and logs it. The seven
 * overrides differ only in the operation name and, for setField, the last flag given to
 * buildEnvelope. Logging runs in a finally block, so at verbosity 3 or higher the request is
 * logged even when sending fails.
 */
package ObroVo;

class DecryptedMessageLogger extends SoapConnection
{
	
	protected DecryptedMessageLogger(ConnectionProperties2 connProps, XmlParserBase endpoint, CoreConnection webRef) 
	{
		super(connProps, endpoint, webRef);
	}

	@Override
	public void setProperty(String commandText, String command) throws ConnectorException2 
	{
		// Operation name placed in the envelope; setHeader and setField both use Execute.
		String commandType = "Create";
		
		// The envelope's endpoint comes from the callerId connection property, not from a method
		// argument.
		String endpoint = properties.getProperty(AttributeNames.callerId);

		String message = SoapMessageBuilder.buildEnvelope(properties, endpoint, commandType, commandText, false);

		// The command body follows the envelope text directly, with nothing inserted between them.
		message += command;

		logDecryptedMessage(commandType, commandText, message);		
	}

	@Override
	public void setHeader(String commandText, String command) throws ConnectorException2 
	{
		String commandType = "Execute";
		
		String endpoint = properties.getProperty(AttributeNames.callerId);
		
		String message = SoapMessageBuilder.buildEnvelope(properties, endpoint, commandType, commandText, false);
		
		message += command;
		
		logDecryptedMessage(commandType, commandText, message);		
	}

	@Override
	public void setCookie(String commandText, String command) throws ConnectorException2 
	{
		String commandType = "Delete";
		
		String endpoint = properties.getProperty(AttributeNames.callerId);
		
		String message = SoapMessageBuilder.buildEnvelope(properties, endpoint, commandType, commandText, false);
		
		message += command;
		
		logDecryptedMessage(commandType, commandText, message);		
	}
	@Override
	public void setParameter(String commandText, String command) throws ConnectorException2 
	{
		String commandType = "Retrieve";
		
		String endpoint = properties.getProperty(AttributeNames.callerId);
		
		String message = SoapMessageBuilder.buildEnvelope(properties, endpoint, commandType, commandText, false);
		
		message += command;
		
		logDecryptedMessage(commandType, commandText, message);		
	}
	@Override
	public void setOption(String commandText, String command) throws ConnectorException2 
	{
		String commandType = "Update";
		
		String endpoint = properties.getProperty(AttributeNames.callerId);
		
		String message = SoapMessageBuilder.buildEnvelope(properties, endpoint, commandType, commandText, false);
		
		message += command;
		
		logDecryptedMessage(commandType, commandText, message);
	}
	@Override
	public void setAttribute(String commandText, String command) throws ConnectorException2 
	{
		String commandType = "RetrieveMultiple";
		
		String endpoint = properties.getProperty(AttributeNames.callerId);
		
		String message = SoapMessageBuilder.buildEnvelope(properties, endpoint, commandType, commandText, false);
		
		message += command;
		
		logDecryptedMessage(commandType, commandText, message);
	}

	@Override
	public void setField(String commandText, String command) throws ConnectorException2 
	{
		String commandType = "Execute";
		
		String endpoint = properties.getProperty(AttributeNames.callerId);
		
		// Unlike the other six overrides, this one passes true as the last buildEnvelope argument.
		String message = SoapMessageBuilder.buildEnvelope(properties, endpoint, commandType, commandText, true);
		
		message += command;
		
		logDecryptedMessage(commandType, commandText, message);

	}

	private void logDecryptedMessage(String commandType, String commandText, String command) throws ConnectorException2
	{
		// The connection id fills placeholder {0} of the log line and the finished message fills
		// {1}.
		String id = properties.getProperty("connectionid");
		String logMsg = "Decrypted Message [Connection:{0}][Request]\r\n{1}\r\n";
		String responseMsg = "Decrypted Message [Connection:{0}][Reponse]\r\n{1}\r\n";
		
		//Log the message, sending it through the connection
		try
		{
	       	// A new SecurityTokenCheck built from the current session goes with each send.
	       	SecurityTokenCheck original = new SecurityTokenCheck(session);            
			
	    	// The assembled message is sent as the request body; the null argument and config are
	    	// passed through unchanged.
	    	sendRequest(properties, commandText, command, null, original, config);
	    }
		catch (ConnectorException2 ce)
		{			
			throw ce;
		}
		finally
		{
			// Runs whether or not sendRequest threw, so a failed request is still logged; with no
			// logger nothing is written.
			if (logger != null)
			{
			    String reqMsg = command;

				// Written only at verbosity 3 or above, at log level 3 under the ServerClient
				// source.
				if (verbosity >= 3)
				{
					logger.logFormatted(3, LogCategory.DEFAULT.forSource("ServerClient"), logMsg, id, reqMsg);
				}
			}
		}
	}
}
