/*
 * Captures text from XML parse events and turns it into a SOAP fault error. When data arrives and
 * a delegate is set, the text is read, kept as token and handed to the delegate, and a read
 * failure is stored in error. getResult throws whenever text was captured, using the fault reason
 * or else the raw text: an a:BadContextToken fault gets an expired-token error, and any other
 * fault a generic CoreException.
 */
package ObroVo;

class SecurityTokenCheck extends AbstractWrapper {
	private String token;

	public SecurityTokenCheck(XmlParserBase reader) {
		super(reader);
		error = null;
	}

	@Override
	public void onBegin(int nodeType) {
	}

	@Override
	public void onEnd(int nodeType) {
	}

	@Override
	public void onDataReceived(int data_type, long offset,
			int bufferSize, byte[] buffer) {
		super.onDataReceived(data_type, offset, bufferSize, buffer);
		if (data_type == RECEIVED) {
			try {
				if (delegate != null) {
					token = reader.readText();
					delegate.handleText(token);
				}
			} catch (ConnectorException2 ce) {
				error = ce;
			}
		}
	}

	@Override
	public ConnectorException2 getResult() throws ConnectorException2 {
		if (!StringUtils.isEmpty(token)) {
			String reason = SoapConnection.getFaultReason(token);
			String faultCode = SoapConnection.getFaultCode(token);
			if (StringUtils.isEmpty(reason))
				reason = token;
			if (StringUtils.isEqual(faultCode, "a:BadContextToken")) {
				throw CoreExceptions.newError(
						"The security context token is expired or is not valid",
						reason, new Object[] {});
			} else {
				throw CoreExceptions.newError(
						"CoreException",
						reason, new Object[] {});
			}
		}
		return null;
	}
}
