package ObroVo;

/*
 * Handler of a signed-in SOAP exchange: collects the response, has its message read it, and gives
 * the text to the request's parser; a fault in the response becomes the exchange's error.
 */
class SoapResponseHandler extends AbstractWrapper {
	private final WsSecuritySoapMessage message;
	private String response;

	public SoapResponseHandler(WsSecuritySoapMessage message, XmlParserBase parser) {
		super(parser);
		this.message = message;
	}

	@Override
	public void onEnd(int direction) {
		if (direction != RECEIVED) {
			return;
		}
		try {
			response = message.readResponse(reader.readText());
			if (delegate != null) {
				delegate.handleText(response);
			}
		} catch (ConnectorException2 ce) {
			error = ce;
		}
	}

	@Override
	public ConnectorException2 getResult() throws ConnectorException2 {
		if (error != null) {
			return error;
		}
		if (!StringUtils.isEmpty(response)) {
			String reason = SoapConnection.getFaultReason(response);
			if (!StringUtils.isEmpty(reason) && !reason.equals(response)) {
				return CoreExceptions.newError("CoreException", reason, new Object[0]);
			}
		}
		return null;
	}
}
