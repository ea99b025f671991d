/*
 * Speaks the LDAP protocol over an inherited TCP connection. Requests are built as BER messages
 * from the fields set through setters and handleConfig, then sent by sendOperation, which blocks
 * until receiveData marks the shared pendingRequest done whenever a timeout is set. Incoming bytes
 * build up in responseBuffer, and receiveData splits them into messages, decodes each response by
 * its tag, stores the result code, DN, attributes and controls, and reports them to the
 * LogEventListener. Paged searches go on from inside receiveData: it re-sends the search with the
 * cookie taken from the response controls. reset restores the defaults, including port 389 and a
 * timeout of 60.
 */
package ObroVo;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Inherits the connection, send, waitForData, processPending, pendingRequest, timeout, syncLock
 * and textCodec members used throughout.
 */
public class LdapClient extends TcpClient {

	/**
	 * Compared with incoming control OIDs in parseResponseControls and written into pageControl.
	 */
	private final static byte[] pagedResultsOid = StringUtil.asciiBytes("1.2.840.113556.1.4.319");

	private final static byte[] sortRequestOid = StringUtil.asciiBytes("1.2.840.113556.1.4.473");

	/**
	 * Sent as the extended request name in onConnected and matched against the OID of the extended
	 * response.
	 */
	private final static byte[] startTlsOid = StringUtil.asciiBytes("1.3.6.1.4.1.1466.20037");

	/**
	 * 0 means no StartTLS exchange, 1 means the request was sent and onConnected is looping for
	 * its answer, 2 means the server accepted and the handshake was started in receiveData.
	 */
	private int startTlsState = 0;

	/**
	 * Credentials for the next SASL bind; null leaves the credentials field out of the request.
	 * receiveData fills it from a saslBindInProgress reply, and EXTERNAL binds set it to empty.
	 */
	private byte[] saslCredentials = null;

	private ResponseWaiter responseWaiter = null;

	private int protocolVersion = 3;
	/**
	 * Values 11, 12 and 13 make receiveData report search entries as group, user or computer
	 * records; value 4 makes buildAttributeList drop empty values of attributes whose modification
	 * operation is 1.
	 */
	private int searchMode = 0;
	private int messageIdToAbandon = 0;
	/**
	 * Taken and then incremented by every sendMessage call, so the ids of one connection rise from
	 * 1.
	 */
	private int nextMessageId = 1;

	/**
	 * -1 means no limit; otherwise parseAttributes keeps at most this many LdapAttribute entries,
	 * counting each extra value as an entry.
	 */
	private int maxAttributes = -1;

	/**
	 * Serves as input for outgoing requests (attribute names for search, name/value pairs for add,
	 * modify and compare) and is replaced by parseAttributes with the attributes of each search
	 * entry received.
	 */
	private Vector attributes = new Vector();
	/**
	 * Copy of the requested attribute names from the first page, needed because attributes holds
	 * returned entry data by the time the next page is requested.
	 */
	private Vector pagedAttributeNames = new Vector();

	/**
	 * LdapReference objects from the latest referral list; cleared when an operation result
	 * arrives.
	 */
	private Vector searchResults = new Vector();
	/**
	 * When true, each search result reference is also reported through notifySearchEntry.
	 */
	private boolean followUpReferrals = false;
	/**
	 * True only while receiveData re-sends the search for the next page.
	 */
	private boolean pagedSearchInProgress = false;

	private String baseDn = "";
	private String newRdn = "";
	private boolean deleteOldRdn = true;
	private String newSuperiorDn = "";
	private String bindPassword = "";

	/**
	 * The next three fields hold the LDAPResult of the latest response, or the values set by the
	 * default branch of receiveData.
	 */
	private int resultCode = 0;

	private String diagnosticMessage = "";
	private String matchedDn = "";

	private int derefAliases = 0;
	private String filter = "";
	private boolean returnValues = true;
	/**
	 * Search parameters written as-is into the search request; scope defaults to 2.
	 */
	private int scope = 2;
	private int sizeLimit = 0;
	private int timeLimit = 0;

	/**
	 * Holds received bytes until a whole message is present; compacted after each receiveData
	 * pass.
	 */
	private BitWriter responseBuffer = new BitWriter(EMPTY_BYTES);

	private String sortKeysString = "";
	/**
	 * Has tag 0 while no sort keys are set, which keeps sendMessage from attaching it.
	 */
	private BitWriter sortControl = new BitWriter();

	/**
	 * A pageSize of 0 disables paging; pageCookie is the server's cookie, sent back to get the
	 * next page.
	 */
	private int pageSize = 0;
	private byte[] pageCookie = EMPTY_BYTES;
	private BitWriter pageControl = new BitWriter();

	/**
	 * Hold the outgoing extended request before it is sent and the OID and value of the extended
	 * response afterwards.
	 */
	private byte[] extendedOid = EMPTY_BYTES;
	private byte[] extendedValue = EMPTY_BYTES;

	/**
	 * When true, receiveData skips messages that do not answer the pending request.
	 */
	private boolean ignoreUnidentifiedPackets = false;

	/**
	 * Parallel lists of byte arrays: the OID and value of one control share an index. The response
	 * lists are cleared before each request.
	 */
	private Vector responseControlOids = new Vector();
	private Vector responseControlValues = new Vector();
	private Vector requestControlOids = new Vector();
	private Vector requestControlValues = new Vector();

	private boolean friendlyGuid = false;

	private boolean friendlySid = false;

	/**
	 * When true, ordinary search entries are not passed to notifySearchEntry.
	 */
	private boolean suppressEntries = false;

	/**
	 * Set and read through handleConfig.
	 */
	private String groupFilter = "objectclass=group";

	private String userFilter = "objectclass=user";

	private String computerFilter = "objectclass=computer";

	private String usersDn = "";

	private String computersDn = "";

	private LogEventListener listener = null;

	/**
	 * The source becomes the listener only when it implements LogEventListener; reset runs
	 * afterwards and leaves the listener alone.
	 */
	public LdapClient(Object source, Object identity) {
		super(source, identity);

		if (source instanceof LogEventListener) {
			listener = (LogEventListener) source;
		}

		reset();
	}

	@Override
	public void resetClient() {
		reset();
	}

	/**
	 * Replaces the collections with new instances rather than clearing them. The listener,
	 * suppressEntries, the three list filters, usersDn and computersDn keep their values.
	 */
	private void reset() {
		startTlsState = 0;

		saslCredentials = null;
		responseWaiter = null;

		protocolVersion = 3;
		searchMode = 0;
		messageIdToAbandon = 0;
		nextMessageId = 1;

		maxAttributes = -1;

		attributes = new Vector();
		pagedAttributeNames = new Vector();

		searchResults = new Vector();
		followUpReferrals = false;
		pagedSearchInProgress = false;

		baseDn = "";
		newRdn = "";
		deleteOldRdn = true;
		newSuperiorDn = "";
		bindPassword = "";

		resultCode = 0;
		diagnosticMessage = "";
		matchedDn = "";

		derefAliases = 0;
		filter = "";
		returnValues = true;
		scope = 2;
		sizeLimit = 0;
		timeLimit = 0;

		responseBuffer = new BitWriter(EMPTY_BYTES);

		sortKeysString = "";
		sortControl = new BitWriter();

		pageSize = 0;
		pageCookie = EMPTY_BYTES;
		pageControl = new BitWriter();

		extendedOid = EMPTY_BYTES;
		extendedValue = EMPTY_BYTES;

		ignoreUnidentifiedPackets = false;

		responseControlOids = new Vector();
		responseControlValues = new Vector();
		requestControlOids = new Vector();
		requestControlValues = new Vector();

		friendlyGuid = false;

		friendlySid = false;

		// The AsnException declared by setRemotePort is ignored here.
		try {
			setRemotePort(389);
		}
		catch (AsnException e) {
		}

		setTimeout(60);

		defaultPort = 389;
	}

	@Override
	public void setSource(Object listener) {
		if (listener instanceof LogEventListener) {
			this.listener = (LogEventListener) listener;
		}

		super.setSource(listener);
	}

	/**
	 * Case-sensitive match on the first attribute with the given name; only its first value is
	 * returned, because further values are stored as unnamed entries. Returns "" when no attribute
	 * matches.
	 */
	public String getAttributeValue(String attributeName) {
		for (int i = 0; i < attributes.size(); i++) {
			if ((((LdapAttribute) attributes.elementAt(i)).getName()).equals(attributeName))
				return decodeString(getAttributeBytes(((LdapAttribute) attributes.elementAt(i)), false));
		}

		return "";
	}

	public int getVersion() {
		return protocolVersion;
	}

	@Override
	protected String handleConfig(ConfigProperty cp) throws AsnException {
		if (cp.isNamed("IgnoreUnidentifiedPackets")) {
			if (cp.isGet())
				return "" + ignoreUnidentifiedPackets;
			ignoreUnidentifiedPackets = cp.getBoolean();
		}
		else if (cp.isNamed("RequestControls")) {
			if (cp.isGet())
				return formatControls(requestControlOids, requestControlValues);
			parseControls(cp.getValue(), requestControlOids, requestControlValues);
		}
		else if (cp.isNamed("ResponseControls")) {
			if (cp.isGet())
				return formatControls(responseControlOids, responseControlValues);
			parseControls(cp.getValue(), responseControlOids, responseControlValues);
		}
		else if (cp.isNamed("MaxAttributes")) {
			if (cp.isGet())
				return "" + maxAttributes;
			maxAttributes = cp.getInt();
		}
		else if (cp.isNamed("AuthMechanism") || cp.isNamed("AuthScheme")) {
			if (cp.isGet())
				return "" + getAuthMechanism();
			setAuthMechanism(cp.getInt());
		}
		else if (cp.isNamed("FriendlyGUID")) {
			if (cp.isGet())
				return "" + isFriendlyGuid();
			setFriendlyGuid(cp.getBoolean());
		}
		else if (cp.isNamed("FriendlySID")) {
			if (cp.isGet())
				return "" + isFriendlySid();
			setFriendlySid(cp.getBoolean());
		}
		else if (cp.isNamed("ListGroupsFilter")) {
			if (cp.isGet())
				return groupFilter;
			groupFilter = cp.getRawValue();
		}
		else if (cp.isNamed("ListGroupMembersFilter")) {
			if (cp.isGet())
				return userFilter;
			userFilter = cp.getRawValue();
		}
		else if (cp.isNamed("ListComputersFilter")) {
			if (cp.isGet())
				return computerFilter;
			computerFilter = cp.getRawValue();
		}
		else if (cp.isNamed("UsersDN")) {
			if (cp.isGet())
				return usersDn;
			usersDn = cp.getValue();
		}
		else if (cp.isNamed("ComputersDN")) {
			if (cp.isGet())
				return computersDn;
			computersDn = cp.getValue();
		}
		else {
			return super.handleConfig(cp);
		}
		return "";
	}

	@Override
	public void setSecureMode(boolean tls) {
		super.setSecureMode(tls);

		if (isConnected())
			receiveData(EMPTY_BYTES, false);
	}

	@Override
	void onConnected() throws AsnException {
		super.onConnected();

		if (sslStartMode == 2) {
			// negotiate TLS through the StartTLS extended operation
			extendedOid = startTlsOid;
			extendedValue = EMPTY_BYTES;
			startTlsState = 1;

			setSecureMode(true);

			try {
				sendOperation(10);
			}
			catch (AsnException e) {
				// Error 336 from the send is rethrown with a StartTLS-specific message; other
				// codes pass through unchanged.
				if (e.getCode() == 336)
					throw new AsnException(336, "Explicit SSL Failed. Protocol Error.");

				throw e;
			}

			while (startTlsState == 1) {
				if (!waitForData()) {
					throw new AsnException(336, "Explicit SSL Failed. Protocol Error.");
				}

				processPending();
			}
		}
	}

	@Override
	void onDisconnected() {
		super.onDisconnected();

		connectionState = 0;
	}

	/**
	 * A PendingRequest keyed by the id about to be used exists only when timeout is non-zero; with
	 * none, sendMessage returns right after sending.
	 */
	private void sendOperation(int type) throws AsnException {
		pendingRequest = timeout != 0 ? new PendingRequest(nextMessageId) : null;

		sendMessage(type, pendingRequest);
	}

	/**
	 * Builds the message as request (outer LDAPMessage with the id), content (the protocol
	 * operation, whose tag identifies the type) and body (a nested sequence for search or
	 * compare), then adds any controls, sends, logs and, when response is set, waits.
	 */
	private void sendMessage(int type, PendingRequest response) throws AsnException {
		TextBuffer logText = new TextBuffer();

		responseControlOids.setSize(0);
		responseControlValues.setSize(0);

		BitWriter request = new BitWriter();
		BitWriter body = new BitWriter();
		BitWriter content = new BitWriter();

		// The id is written before the increment, so the log uses nextMessageId - 1; after reset
		// the first message gets id 1 and nextMessageId becomes 2.
		request.writeInteger(nextMessageId++);

		switch (type) {
		case 1:
			appendOperation("bindRequest", nextMessageId - 1, logText);
			appendField(null, baseDn, logText);

			content.writeInteger(protocolVersion);
			content.writeOctetString(encodeString(baseDn));

			// Mechanism 0 is a simple bind, with the password as a tagged octet string.
			if (getAuthMechanism() == 0) {
				appendField("simple", null, logText);
				content.writeTagged(encodeString(bindPassword), 128);
			}
			else {
				BitWriter sasl = new BitWriter();
				String mech = null;

				// setAuthMechanism only admits 0 to 3, 6 and 7, so every non-zero value set that
				// way has a case here; 2, 3 and 6 share GSS-SPNEGO.
				switch (getAuthMechanism()) {
				case 2:
				case 3:
				case 6:
					mech = "GSS-SPNEGO";
					appendField("sasl GSS-SPNEGO", null, logText);
					break;

				case 1:
					mech = "DIGEST-MD5";
					appendField("sasl DIGEST-MD5", null, logText);
					break;

				case 7:
					mech = "EXTERNAL";
					saslCredentials = ByteConstants.EMPTY;
					appendField("sasl EXTERNAL", null, logText);
					break;
				}

				sasl.writeOctetString(encodeString(mech));

				// On the first SASL step the credentials are usually null and left out; after a
				// saslBindInProgress reply they carry the server token.
				if (saslCredentials != null) {
					sasl.writeOctetString(saslCredentials);
					appendField("saslToken", encodeOctets(saslCredentials), logText);
				}

				content.writeTagged(sasl.toByteArray(), 163);
			}

			content.setTag(96);
			break;

		case 2:
			appendOperation("unbindRequest", nextMessageId - 1, logText);
			content.writeNull(66);
			break;

		case 3:
			appendOperation("searchRequest", nextMessageId - 1, logText);
			appendField(null, baseDn, logText);

			content.writeOctetString(encodeString(baseDn));
			content.writeEnumerated(scope);
			content.writeEnumerated(derefAliases);
			content.writeInteger(sizeLimit);
			content.writeInteger(timeLimit);
			// The flag sent is the inverse of returnValues: true asks for attribute names without
			// values.
			content.writeBoolean(!returnValues);

			byte[] filterString = encodeString(filter);

			// Under protocol version 2, a filter made only of ASCII characters is sent as ASCII
			// rather than in the local encoding.
			if (protocolVersion < 3 && !StringUtil.hasHighChars(filter)) {
				filterString = StringUtil.asciiBytes(filter);
			}

			content.append(new FilterParser(filterString, 0).getFilter());
			appendField("filter", filter, logText);

			// Follow-up pages use the saved names, because by now attributes has been refilled by
			// parseAttributes with returned entries.
			if (pagedSearchInProgress) {
				appendField("size", pageSize + "", logText);
				appendField("pageCookie", encodeOctets(pageCookie), logText);

				for (int i = 0; i < pagedAttributeNames.size(); i++) {
					body.writeOctetString(encodeString((String) pagedAttributeNames.get(i)));
				}
			}
			else {
				for (int i = 0; i < getAttributeCount(); i++) {
					body.writeOctetString(encodeString(getAttributeAt(i).getName()));
				}

				// Only the first request of a paged search records the names; later pages take the
				// branch above.
				if (pageSize > 0) {
					appendField("size", pageSize + "", logText);

					// remember the requested attributes for the following pages
					pagedAttributeNames.clear();
					for (int i = 0; i < getAttributeCount(); i++) {
						pagedAttributeNames.add(getAttributeAt(i).getName());
					}
				}
			}

			body.toSequence();

			content.append(body);
			content.setTag(99);
			break;

		case 4:
			appendOperation("modifyRequest", nextMessageId - 1, logText);
			appendField(null, baseDn, logText);

			content.writeOctetString(encodeString(baseDn));
			// Passing true wraps each attribute with its modification operation.
			content.append(buildAttributeList(true));
			content.setTag(102);
			break;

		case 5:
			appendOperation("modifyRDNRequest", nextMessageId - 1, logText);
			appendField(null, baseDn, logText);
			appendField("newRDN", newRdn, logText);

			content.writeOctetString(encodeString(baseDn));
			content.writeOctetString(encodeString(newRdn));
			content.writeBoolean(deleteOldRdn);

			// The new superior DN is sent only when non-empty.
			if (newSuperiorDn.length() != 0)
				content.writeTagged(encodeString(newSuperiorDn), 128);

			content.setTag(108);
			break;

		case 6:
			appendOperation("addRequest", nextMessageId - 1, logText);
			appendField(null, baseDn, logText);

			content.writeOctetString(encodeString(baseDn));
			content.append(buildAttributeList(false));
			content.setTag(104);
			break;

		case 7:
			appendOperation("delRequest", nextMessageId - 1, logText);
			appendField(null, baseDn, logText);

			content.writeTagged(encodeString(baseDn), 74);
			break;

		case 8:
			appendOperation("compareDNRequest", nextMessageId - 1, logText);
			appendField(null, baseDn, logText);

			// Compares the first attribute's name and value; with no attributes, getAttributeAt
			// throws AsnException 202.
			body.writeOctetString(encodeString(getAttributeAt(0).getName()));
			body.writeOctetString(getAttributeBytes(getAttributeAt(0), true));
			body.toSequence();

			content.writeOctetString(encodeString(baseDn));
			content.append(body);
			content.setTag(110);
			break;

		case 9:
			appendOperation("abandonRequest", nextMessageId - 1, logText);
			appendField("abandonMessageId", messageIdToAbandon + "", logText);

			content.writeTaggedInteger(messageIdToAbandon, 80);
			break;

		case 10:
			appendOperation("extendedReq", nextMessageId - 1, logText);

			// The value is sent only when non-null and non-empty; the StartTLS request of
			// onConnected sends only the OID.
			content.setTag(119);
			content.writeTagged(extendedOid, 128);

			if (extendedValue != null && extendedValue.length > 0)
				content.writeTagged(extendedValue, 128);
			break;
		}

		request.append(content);

		BitWriter controls = null;
		// Sort and page controls are attached to searches only, and only when built (tag not 0),
		// page control first.
		if (type == 3 && (pageControl.getTag() != 0 || sortControl.getTag() != 0)) {
			controls = new BitWriter();
			controls.append(pageControl);
			controls.append(sortControl);
		}

		// User-set request controls go on every operation type, each marked non-critical, with the
		// value left out when empty.
		if (requestControlOids.size() > 0) {
			if (controls == null)
				controls = new BitWriter();

			for (int i = 0; i < requestControlOids.size(); i++) {
				BitWriter control = new BitWriter();

				control.writeOctetString(((byte[]) requestControlOids.elementAt(i)));
				control.writeBoolean(false);

				byte[] requestValue = (byte[]) requestControlValues.elementAt(i);

				if (requestValue.length > 0)
					control.writeOctetString(requestValue);

				control.toSequence();

				controls.append(control);
			}
		}

		if (controls != null) {
			controls.setTag(160);

			request.append(controls);
		}

		request.toSequence();

		byte[] requestBytes = request.toByteArray();

		send(requestBytes);

		notifyAttribute(0, logText.getText(), hexDump(requestBytes));

		// An unbind gets no response, so it never waits; for other types the loop pumps incoming
		// data until receiveData marks the request done, and fails with 336 if no data arrives.
		if (type != 2 && response != null) {
			while (!response.isDone()) {
				if (!waitForData()) {
					throw new AsnException(336, "Protocol error.");
				}

				processPending();
			}
		}
	}

	/**
	 * Formats bytes as rows of 16: hex offset, hex bytes, then an ASCII column with '.' for
	 * non-printables. rowLen rounds the length up to a multiple of 16; for 20 bytes it is 32, so
	 * the second row holds 4 bytes and 12 blank slots. An empty array gives "".
	 */
	private String hexDump(byte[] req) {
		StringBuffer line = new StringBuffer();
		StringBuffer textLine = new StringBuffer();

		int i, pos;

		pos = 0;
		int len = req.length;
		int rowLen = ((len % 16) == 0) ? len : len + (16 - len % 16);

		while (pos < rowLen) {
			if (pos > 0)
				line.append("\r\n");

			line.append(StringUtil.toHex(pos, 4, true)).append("  ");

			textLine.setLength(0);

			for (i = 0; i < 16; i++) {
				char ch;

				if (pos < len) {
					line.append(StringUtil.toHex(req[pos], 1, true));

					// Bytes are signed, so values from 128 up are negative and shown as '.'.
					if (req[pos] >= 32 && req[pos] <= 126) {
						ch = (char) req[pos];
					}
					else {
						ch = '.';
					}
				}
				else {
					line.append("  ");
					ch = ' ';
				}
				line.append(' ');
				textLine.append(ch);

				pos++;
			}

			line.append("  ").append(textLine.toString());
		}

		return line.toString();
	}

	/**
	 * Log label for a result code, such as "busy(51)"; codes not listed give "unknown(code)".
	 */
	private String resultCodeName(int code) {
		switch (code) {
		case 0:
			return "success(" + code + ")";

		case 1:
			return "operationsError(" + code + ")";

		case 2:
			return "protocolError(" + code + ")";

		case 3:
			return "timeLimitExceeded(" + code + ")";

		case 4:
			return "sizeLimitExceeded(" + code + ")";

		case 5:
			return "compareFalse(" + code + ")";

		case 6:
			return "compareTrue(" + code + ")";

		case 7:
			return "authMethodNotSupported(" + code + ")";

		case 8:
			return "strongerAuthRequired(" + code + ")";

		case 10:
			return "referral(" + code + ")";

		case 11:
			return "adminLimitExceeded(" + code + ")";

		case 12:
			return "unavailableCriticalExtension(" + code + ")";

		case 13:
			return "confidentialityRequired(" + code + ")";

		case 14:
			return "saslBindInProgress(" + code + ")";

		case 16:
			return "noSuchAttribute(" + code + ")";

		case 17:
			return "undefinedAttributeType(" + code + ")";

		case 18:
			return "inappropriateMatching(" + code + ")";

		case 19:
			return "constraintViolation(" + code + ")";

		case 20:
			return "attributeOrValueExists(" + code + ")";

		case 21:
			return "invalidAttributeSyntax(" + code + ")";

		case 32:
			return "noSuchObject(" + code + ")";

		case 33:
			return "aliasProblem(" + code + ")";

		case 34:
			return "invalidDNSyntax(" + code + ")";

		case 36:
			return "aliasDereferencingProblem(" + code + ")";

		case 48:
			return "inappropriateAuthentication(" + code + ")";

		case 49:
			return "invalidCredentials(" + code + ")";

		case 50:
			return "insufficientAccessRights(" + code + ")";

		case 51:
			return "busy(" + code + ")";

		case 52:
			return "unavailable(" + code + ")";

		case 53:
			return "unwillingToPerform(" + code + ")";

		case 54:
			return "loopDetect(" + code + ")";

		case 64:
			return "namingViolation(" + code + ")";

		case 65:
			return "objectClassViolation(" + code + ")";

		case 66:
			return "notAllowedOnNonLeaf(" + code + ")";

		case 67:
			return "notAllowedOnRDN(" + code + ")";

		case 68:
			return "entryAlreadyExists(" + code + ")";

		case 69:
			return "objectClassModsProhibited(" + code + ")";

		case 71:
			return "affectsMultipleDSAs(" + code + ")";

		case 80:
			return "other(" + code + ")";
		}

		return "unknown(" + code + ")";
	}

	/**
	 * Hex text of the bytes, made by a DataEncoder in its encoding direction.
	 */
	private String encodeOctets(byte[] data) {
		DataEncoder ems = new DataEncoder(null, new Object());

		ems.setDecodedData(data);
		ems.setFormat(DataEncoder.HEX);
		ems.process(2);

		return StringUtil.asciiString(ems.getEncodedData());
	}

	private void appendOperation(String operation, int messageId, TextBuffer logText) {
		logText.add(operation + "(" + messageId + ")");
	}

	/**
	 * Four layouts: nothing when both are empty, a quoted value alone (' "dn"'), a bare name ('
	 * simple') or name="value".
	 */
	private void appendField(String fieldName, String fieldValue, TextBuffer logText) {
		if (StringUtil.isEmpty(fieldName) && StringUtil.isEmpty(fieldValue)) {
			return;
		}
		else if (StringUtil.isEmpty(fieldName) && !StringUtil.isEmpty(fieldValue)) {
			logText.add(" \"" + fieldValue + "\"");
		}
		else if (!StringUtil.isEmpty(fieldName) && StringUtil.isEmpty(fieldValue)) {
			logText.add(" " + fieldName);
		}
		else {
			logText.add(" " + fieldName + "=\"" + fieldValue + "\"");
		}
	}

	/**
	 * Groups the flat attribute list into the wire form: a named attribute opens an entry, and the
	 * unnamed ones after it add values to it, so [cn="a", ""="b", sn="c"] yields cn {a, b} and sn
	 * {c}. Unnamed attributes are only meaningful after a named one.
	 */
	private BitWriter buildAttributeList(boolean useAttributeType) throws AsnException {
		BitWriter attributes = new BitWriter();

		BitWriter attribute = null;
		BitWriter values = null;
		int attributeType = -1;

		// The loop runs one step past the last attribute so that the entry still open is written
		// out at i == count.
		for (int i = 0; i <= getAttributeCount(); i++) {
			// an attribute with a name starts a new entry; unnamed ones add values to the current one
			if (i == getAttributeCount() || getAttributeAt(i).getName().length() > 0) {
				if (values != null) {
					values.toSet();

					attribute.append(values);
					attribute.toSequence();

					// With modification operations enabled, each entry is wrapped in a sequence
					// headed by its operation.
					if (attributeType != -1) {
						BitWriter temp = new BitWriter();
						temp.writeTaggedInteger(attributeType, 10);
						temp.append(attribute);
						temp.toSequence();
						attributes.append(temp);
					}
					else
						attributes.append(attribute);
				}

				attribute = new BitWriter();
				values = new BitWriter();

				if (i < getAttributeCount()) {
					attribute.writeOctetString(encodeString(getAttributeAt(i).getName()));
					attributeType = (useAttributeType ? getAttributeAt(i).getModOperation() : -1);
				}
			}

			if (i < getAttributeCount()) {
				byte[] data = getAttributeBytes(getAttributeAt(i), true);

				if (searchMode != 4 || attributeType != 1 || (data != null && data.length > 0)) {
					values.writeOctetString(data);
				}
			}
		}

		attributes.toSequence();

		return attributes;
	}

	/**
	 * Rebuilds attributes from a search entry: the name and first value of each returned attribute
	 * form one LdapAttribute, and each further value becomes an unnamed one. A missing first value
	 * becomes an empty array.
	 */
	private void parseAttributes(BitWriter entryAttributes) throws AsnException {
		attributes = new Vector();

		int i = 0;
		while (true) {
			BitWriter attribute = entryAttributes.findElement(i, 447);

			if (attribute == null)
				return;

			BitWriter values = attribute.get(1);
			byte[] value = EMPTY_BYTES;

			try {
				value = values.getOctetString(0);
			}
			catch (AsnException e) {
			}

			// attributes beyond maxAttributes are dropped
			if (maxAttributes == -1 || attributes.size() < maxAttributes)
				attributes.add(new LdapAttribute(this, decodeString(attribute.getOctetString(0)), value, 0));

			// Once the limit is reached, the remaining values are still read and discarded, so the
			// loop always reaches the end of the set and moves to the next attribute.
			int j = 1;
			while (true) {
				byte[] nextValue = values.findOctetString(j++, 447);

				if (nextValue == null) {
					i++;
					break;
				}

				if (maxAttributes != -1 && attributes.size() >= maxAttributes)
					continue;

				attributes.add(new LdapAttribute(this, "", nextValue, 0));
			}
		}
	}

	public LdapAttribute getAttributeAt(int index) throws AsnException {
		checkAttributeIndex(index);

		return (LdapAttribute) attributes.elementAt(index);
	}

	/**
	 * Valid indexes run from 0 to the count minus 1; anything else raises error 202.
	 */
	void checkAttributeIndex(int index) throws AsnException {
		if (index >= 0 && index < attributes.size())
			return;

		throw new AsnException(202, "Invalid LDAPAttributeIndex.");
	}

	public int getAttributeCount() {
		return attributes.size();
	}

	@Override
	public void setAuthMechanism(int mechanism) {
		if (mechanism != 6 && mechanism != 7 && (mechanism < 0 || mechanism >= 4))
			mechanism = 0;

		super.setAuthMechanism(mechanism);
	}

	@Override
	public String getCharset() {
		if (protocolVersion >= 3)
			return "UTF8";

		return textCodec.getName();
	}

	/**
	 * Each control holds an OID, an optional criticality boolean and an optional value. The outer
	 * loop has no bound and ends when get(i) throws past the last control; a control that fails
	 * after its OID is read is skipped.
	 */
	private void parseResponseControls(BitWriter responseControls) {
		// the value field of the current control
		BitWriter field = null;

		for (int i = 0;; i++) {
			byte[] oid;
			byte[] value;

			try {
				BitWriter control = responseControls.get(i);

				oid = control.getOctetString(0);

				field = null;
				int j = 1;

				try {
					field = control.get(j);
				}
				catch (AsnException e) {
				}

				// skip the criticality flag
				if (field != null && field.getTag() == 1) {
					try {
						j++;
						field = control.get(j);
					}
					catch (AsnException e) {
						field = null;
					}
				}

				if (field != null) {
					value = control.getOctetString(j);
				}
				else {
					value = EMPTY_BYTES;
				}
			}
			catch (AsnException e) {
				break;
			}

			try {
				// A paged-results control sets pageCookie from its value. It is listed among the
				// response controls only when the client did not request paging itself.
				if (BufferedOutput.bytesEqual(oid, pagedResultsOid)) {
					field.parse();
					pageCookie = field.getOctetString(1);

					if (pageControl.getTag() == 0) {
						responseControlOids.addElement(oid);
						responseControlValues.addElement(value);
					}
				}
				else {
					responseControlOids.addElement(oid);
					responseControlValues.addElement(value);
				}
			}
			catch (AsnException e) {
			}
		}
	}

	/**
	 * Replaces the list of search result references with the given ones. For a
	 * search result reference each one is reported as a referral and, if
	 * enabled, also as a search entry.
	 *
	 * @param type the response type
	 * @param references the references
	 * @param messageId the message id of the response
	 */
	private void handleSearchResultRef(int type, BitWriter references, int messageId) {
		try {
			searchResults.clear();

			// The loop ends when getOctetString throws at the first missing index, so an empty
			// list leaves searchResults empty. For type 101 the references are stored but not
			// reported.
			for (int i = 0;; i++) {
				String reference = decodeString(references.getOctetString(i));

				searchResults.add(new LdapReference(reference));

				if (type == 115) {
					notifyReferral(messageId, reference);

					if (followUpReferrals)
						notifySearchEntry(messageId, reference);
				}
			}
		}
		catch (AsnException ex) {
			// no more references
		}
	}

	/**
	 * Text set on the attribute is first encoded with the current protocol's charset into its
	 * value. The flag picks between the encoded value and the raw value.
	 */
	public byte[] getAttributeBytes(LdapAttribute attribute, boolean encodePassword) {
		if (attribute.getText() != null) {
			attribute.setValue(encodeString(attribute.getText()));
			attribute.setClient(this);
		}

		return ((encodePassword) ? attribute.getValue() : attribute.getRawValue());
	}

	public String decodeString(byte[] value) {
		// Version 3 text goes through StringUtil.fromBytes; for earlier versions, pure ASCII bytes
		// are read as ASCII and anything else with the local charset.
		if (protocolVersion >= 3) {
			return StringUtil.fromBytes(value);
		}
		else {
			if (!StringUtil.hasHighBytes(value)) {
				return StringUtil.asciiString(value);
			}
			else {
				return StringUtil.localString(value);
			}
		}
	}

	public byte[] encodeString(String value) {
		if (protocolVersion >= 3)
			return StringUtil.toBytes(value);

		return StringUtil.localBytes(value);
	}

	public boolean isFriendlyGuid() {
		return friendlyGuid;
	}

	public void setFriendlyGuid(boolean friendlyGuid) {
		this.friendlyGuid = friendlyGuid;
	}

	public boolean isFriendlySid() {
		return friendlySid;
	}

	public void setFriendlySid(boolean friendlySid) {
		this.friendlySid = friendlySid;
	}

	public void setDerefAliases(int derefAliases) {
		this.derefAliases = derefAliases;
	}

	public void setReturnValues(boolean returnValues) {
		this.returnValues = returnValues;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public void setSizeLimit(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	public void setBaseDn(String baseDn) {
		// Null becomes "", so requests always have a DN string to encode.
		this.baseDn = (baseDn != null) ? baseDn : "";
	}

	public void setSortKeys(String sortKeys) throws AsnException {
		encodeSortControl(sortKeys);
	}

	/**
	 * Tokens alternate between OID and hex value, separated by whitespace; "1.2.3 0a0b 4.5" gives
	 * two controls, the second with an empty value because no token follows it. Both lists are
	 * cleared first.
	 */
	public void parseControls(String controls, Vector controlOids, Vector controlValues) throws AsnException {
		StringTokenizer tokens = new StringTokenizer(controls);
		DataEncoder ems = new DataEncoder(null, syncLock);

		ems.setFormat(DataEncoder.HEX);

		controlOids.setSize(0);
		controlValues.setSize(0);

		while (tokens.hasMoreTokens()) {
			String oid = tokens.nextToken();
			byte[] value = EMPTY_BYTES;

			if (tokens.hasMoreTokens()) {
				ems.setEncodedData(StringUtil.asciiBytes(tokens.nextToken()));
				ems.process(1);

				value = ems.getDecodedData();
			}

			controlOids.addElement(StringUtil.asciiBytes(oid));
			controlValues.addElement(value);
		}
	}

	/**
	 * Inverse of parseControls, writing "-" for an empty value, so two controls print as "1.2.3
	 * 0a0b 4.5 -".
	 */
	public String formatControls(Vector controlOids, Vector controlValues) throws AsnException {
		StringBuffer buffer = new StringBuffer();
		DataEncoder ems = new DataEncoder(null, syncLock);

		ems.setFormat(DataEncoder.HEX);

		for (int i = 0; i < controlOids.size(); i++) {
			ems.setDecodedData((byte[]) controlValues.elementAt(i));
			ems.process(2);

			buffer.append(i > 0 ? " " : "").append(StringUtil.asciiString((byte[]) controlOids.elementAt(i))).append(' ');

			byte[] value = ems.getEncodedData();

			buffer.append((value.length > 0) ? StringUtil.asciiString(value) : "-");
		}

		return buffer.toString();
	}

	/**
	 * Keys are separated by whitespace, each in the form [-]attribute[/rule]; "-cn/r1 sn" gives cn
	 * with rule r1 in reverse order, then sn in normal order. A blank string leaves sortControl
	 * untagged, so no sort control is sent.
	 */
	public void encodeSortControl(String sortKeys) throws AsnException {
		sortControl = new BitWriter();
		sortKeysString = StringUtil.trim(sortKeys);

		if (sortKeysString.length() == 0)
			return;

		StringTokenizer keys = new StringTokenizer(StringUtil.trim(sortKeysString));
		BitWriter sequence = new BitWriter();

		for (; keys.hasMoreTokens();) {
			String attributeType;
			String matchingRule = null;
			boolean reverseOrder;

			// a key has the form [-]attribute[/matchingRule]
			attributeType = keys.nextToken();
			reverseOrder = attributeType.startsWith("-");

			if (reverseOrder) {
				attributeType = attributeType.substring(1);
			}

			int i = attributeType.indexOf("/");
			if (i != -1) {
				matchingRule = attributeType.substring(i + 1);
				attributeType = attributeType.substring(0, i);
			}

			BitWriter key = new BitWriter();

			// Names are encoded with the inherited codec, not encodeString, and the reverse flag
			// is written even when false.
			key.writeOctetString(textCodec.encode(attributeType));

			if (matchingRule != null)
				key.writeTagged(textCodec.encode(matchingRule), 128);

			key.writeTaggedBoolean(reverseOrder, 129);
			key.toSequence();

			sequence.append(key);
		}

		sequence.toSequence();

		sortControl.writeOctetString(sortRequestOid);
		sortControl.writeBoolean(false);
		sortControl.writeOctetString(sequence.toByteArray());
		sortControl.toSequence();
	}

	/**
	 * Rebuilds the control from the current pageSize and pageCookie. receiveData calls it with a
	 * new cookie for the next page, and with an empty cookie after the last page so that the next
	 * search starts over.
	 */
	void encodePageControl() throws AsnException {
		pageControl = new BitWriter();

		if (pageSize == 0)
			return;

		BitWriter sequence = new BitWriter();

		sequence.writeInteger(pageSize);
		sequence.writeOctetString(pageCookie);
		sequence.toSequence();

		pageControl.writeOctetString(pagedResultsOid);
		pageControl.writeBoolean(false);
		pageControl.writeOctetString(sequence.toByteArray());
		pageControl.toSequence();
	}

	public void setPageSize(int pageSize) throws AsnException {
		this.pageSize = pageSize;
		// Clearing the cookie makes the next search start from the first page.
		pageCookie = EMPTY_BYTES;

		encodePageControl();
	}

	/**
	 * Fallback diagnostic text for results whose server message is empty; unknown codes give "".
	 */
	static String describeResultCode(int resultCode) {
		switch (resultCode) {
		case 0:
			return "[ok]";

		case 1:
			return "[operations error]";

		case 2:
			return "[protocol error]";

		case 3:
			return "[time limit exceeded]";

		case 4:
			return "[size limit exceeded]";

		case 5:
			return "[false]";

		case 6:
			return "[true]";

		case 7:
			return "[auth method not supported]";

		case 8:
			return "[strong auth required]";

		case 16:
			return "[no such attribute]";

		case 17:
			return "[undefined attribute type]";

		case 18:
			return "[inappropriate matching]";

		case 19:
			return "[constraint violation]";

		case 20:
			return "[attribute or value exists]";

		case 21:
			return "[invalid attribute syntax]";

		case 32:
			return "[no such object]";

		case 33:
			return "[alias problem]";

		case 34:
			return "[invalid dn syntax]";

		case 35:
			return "[is leaf]";

		case 36:
			return "[alias dereferencing problem]";

		case 48:
			return "[inappropriate authentication]";

		case 49:
			return "[invalid credentials]";

		case 50:
			return "[insufficient access rights]";

		case 51:
			return "[busy]";

		case 52:
			return "[unavailable]";

		case 53:
			return "[unwilling to perform]";

		case 54:
			return "[loop detect]";

		case 64:
			return "[naming violation]";

		case 65:
			return "[object class violation]";

		case 66:
			return "[not allowed on non leaf]";

		case 67:
			return "[not allowed on rdn]";

		case 68:
			return "[entry already exists]";

		case 69:
			return "[object class mods prohibited]";

		case 80:
			return "[other]";
		}

		return "";
	}

	@Override
	public void receiveData(byte[] data, boolean signal) {
		responseBuffer.write(data);

		try {
			for (; responseBuffer.hasMessage(); ) {
				if (!isConnected())
					return;

				BitWriter body = responseBuffer.nextMessage();

				int messageId = body.getInteger(0);

				// Applies only while a request is pending: messages with another id, or arriving
				// after the request is done, are dropped unlogged.
				if (ignoreUnidentifiedPackets && pendingRequest != null && (pendingRequest.getMessageId() != messageId || pendingRequest.isDone())) {
					// the packet does not answer the pending request
					continue;
				}

				// Element 1 of the message is the protocol operation; the first switch on its tag
				// only names it for the log.
				BitWriter response = body.get(1);

				int type = response.getTag();

				TextBuffer logEntry = new TextBuffer();

				switch (type) {
				case 97:
					appendOperation("bindResponse", messageId, logEntry);
					break;

				case 103:
					appendOperation("modifyResponse", messageId, logEntry);
					break;

				case 105:
					appendOperation("addResponse", messageId, logEntry);
					break;

				case 107:
					appendOperation("delResponse", messageId, logEntry);
					break;

				case 109:
					appendOperation("modifyRDNResponse", messageId, logEntry);
					break;

				case 111:
					appendOperation("compareDNResponse", messageId, logEntry);
					break;

				case 115:
					appendOperation("searchResRef", messageId, logEntry);
					break;

				case 100:
					appendOperation("searchResEntry", messageId, logEntry);
					break;

				case 101:
					appendOperation("searchResDone", messageId, logEntry);
					break;

				case 120:
					appendOperation("extendedResp", messageId, logEntry);
					break;
				}

				// These responses share the LDAPResult layout: code, matched DN and diagnostic
				// message at elements 0 to 2.
				switch (type) {
				case 97:
				case 103:
				case 105:
				case 107:
				case 109:
				case 111:
				case 101:
					resultCode = response.getInteger(0);
					appendField(resultCodeName(resultCode), null, logEntry);

					matchedDn = decodeString(response.getOctetString(1));
					appendField(null, matchedDn, logEntry);

					diagnosticMessage = decodeString(response.getOctetString(2));

					if (diagnosticMessage.length() == 0) {
						// The built-in text replaces an empty server message but is not added to
						// the log.
						diagnosticMessage = describeResultCode(resultCode);
					}
					else {
						appendField("desc", diagnosticMessage, logEntry);
					}

					// saslBindInProgress: keep the server token for the next bind step
					if (resultCode == 14) {
						saslCredentials = response.getOctetString(3);

						appendField("saslToken", encodeOctets(saslCredentials), logEntry);

						// The bind completes here without notifyBindResult, and the stored token
						// goes out with the next bind request.
						if (pendingRequest != null)
							pendingRequest.setDone(true);
					}
					else {
						try {
							// Element 3, when present, holds referral URLs; they are stored, not
							// reported, and a missing element raises an exception that is ignored.
							handleSearchResultRef(101, response.get(3), messageId);
						}
						catch (Exception ex) {
							// the result carries no referral
						}

						// searchResDone is finished in the third switch, where paging is handled.
						// For the other types, notifyBindResult reports the result of any of them,
						// not just binds.
						if (type != 101) {
							notifyBindResult(messageId, matchedDn, resultCode, diagnosticMessage);

							searchResults = new Vector();

							if (pendingRequest != null)
								pendingRequest.setDone(true);
						}
					}
					break;

				case 115:
					handleSearchResultRef(115, response, messageId);
					break;

				case 100:
					// Element 0 is the entry DN and element 1 its attributes, which replace the
					// contents of attributes.
					matchedDn = decodeString(response.getOctetString(0));
					appendField(null, matchedDn, logEntry);

					parseAttributes(response.get(1));

					if (searchMode == 11) {
						notifyGroup(getAttributeValue("name"), getAttributeValue("description"), getAttributeValue("distinguishedName"));
					}
					else if (searchMode == 12) {
						String name = getAttributeValue("name");
						String description = getAttributeValue("description");
						String lastLogon = getAttributeValue("lastLogon");
						String memberOf = getAttributeValue("memberOf");
						String dn = getAttributeValue("distinguishedName");

						notifyUser(name, description, lastLogon, memberOf, dn);
					}
					else if (searchMode == 13) {
						String sLogonCount = getAttributeValue("logonCount");
						// An empty logonCount counts as 0.
						int logonCount = sLogonCount.length() == 0 ? 0 : Integer.parseInt(sLogonCount);

						notifyComputer(getAttributeValue("name"), getAttributeValue("operatingSystem"), getAttributeValue("lastLogon"), logonCount, getAttributeValue("distinguishedName"));
					}
					else if (!suppressEntries) {
						notifySearchEntry(messageId, matchedDn);
					}
					break;

				case 120:
					resultCode = response.getInteger(0);
					appendField(resultCodeName(resultCode), null, logEntry);

					matchedDn = decodeString(response.getOctetString(1));
					appendField(null, matchedDn, logEntry);

					diagnosticMessage = decodeString(response.getOctetString(2));

					if (diagnosticMessage.length() == 0) {
						diagnosticMessage = describeResultCode(resultCode);
					}
					else {
						appendField("desc", diagnosticMessage, logEntry);
					}

					// The response name and value are optional and become empty arrays when
					// absent.
					try {
						extendedOid = response.getOctetString(3);
					}
					catch (AsnException e) {
						extendedOid = EMPTY_BYTES;
					}

					try {
						extendedValue = response.getOctetString(4);
					}
					catch (AsnException e) {
						extendedValue = EMPTY_BYTES;
					}

					// answer to a pending StartTLS request
					if (startTlsState == 1) {
						// An empty response OID is accepted as well as the StartTLS OID. On
						// success the handshake starts and state 2 ends the wait loop in
						// onConnected; on failure an error is fired.
						if (extendedOid.length == 0 || BufferedOutput.bytesEqual(extendedOid, startTlsOid)) {
							if (resultCode == 0) {
								startTlsHandshake();

								startTlsState = 2;
							}
							else {
								String msg = "Cannot establish secure connection. Server error code [" + resultCode + "]";
								fireError((Exception) new AsnException(336, msg));
							}
						}
						else {
							fireError((Exception) new AsnException(336, "Protocol error."));
						}

						// Both fields are cleared so that no StartTLS data remains in them.
						extendedOid = extendedValue = EMPTY_BYTES;
					}
					else {
						notifyExtendedResult(messageId, matchedDn, resultCode, diagnosticMessage, textCodec.decode(extendedOid), extendedValue);
					}

					if (pendingRequest != null)
						pendingRequest.setDone(true);
					break;

				// An unknown type records result 336 and fires errors, but does not mark the
				// pending request done.
				default:
					resultCode = 336;
					diagnosticMessage = "unknown response type: " + response.getTag() + ".";

					appendField(diagnosticMessage, null, logEntry);
					fireError((Exception) new AsnException(336, "LDAP protocol error. " + diagnosticMessage));
					fireError(lastError);
					break;
				}

				switch (type) {
				case 97:
				case 103:
				case 105:
				case 107:
				case 109:
				case 111:
					try {
						// Element 2 of the message, when present, holds the response controls.
						parseResponseControls(body.get(2));
					}
					catch (AsnException ignored) {
						// the response carries no controls
					}
					break;

				case 101:
					// Reset first, so that a response without a paged-results control counts as
					// the last page.
					pageCookie = EMPTY_BYTES;

					try {
						parseResponseControls(body.get(2));
					}
					catch (AsnException ignored) {
						// the response carries no controls
					}

					// a non-empty cookie means more pages are available
					if (pageCookie.length > 0) {
						appendField("pageCookie", encodeOctets(pageCookie), logEntry);

						// The listener can set error[0] to stop fetching further pages.
						boolean[] error = new boolean[1];
						error[0] = false;

						notifyPagedResult(messageId, matchedDn, resultCode, diagnosticMessage, error);

						// The next page is requested only when this client set up paging. It is
						// sent without waiting because this code already runs inside the receive
						// loop, and the finally block clears the flag even if sending throws.
						if (pageControl.getTag() != 0 && !error[0]) {
							encodePageControl();

							try {
								pagedSearchInProgress = true;
								sendMessage(3, (PendingRequest) null);
							}
							finally {
								pagedSearchInProgress = false;
							}
						}
						else if (pendingRequest != null)
							pendingRequest.setDone(true);
					}
					else {
						// Last or only page: the result is reported, the page control is rebuilt
						// with the empty cookie, and the references are dropped.
						notifyOperationResult(messageId, matchedDn, resultCode, diagnosticMessage);

						encodePageControl();

						searchResults = new Vector();

						if (pendingRequest != null)
							pendingRequest.setDone(true);
					}
					break;
				}

				// Direction 1 marks a received message, as 0 marks a sent one in sendMessage.
				notifyAttribute(1, logEntry.getText(), hexDump(body.getEncoded()));
			}
		}
		catch (AsnException ex) {
			fireError(ex);
		}

		// Discards the bytes of messages already handled.
		responseBuffer.compact();
	}

	/**
	 * The fire and notify methods below forward to the listener when one is set and do nothing
	 * otherwise.
	 */
	@Override
	public void fireInfo(int level, String text) {
		if (listener != null)
			listener.onInfo(level, text);
	}

	@Override
	public void fireTable(String from, int level, String to, String text) {
		if (listener != null)
			listener.onTable(from, level, to);
	}

	@Override
	public void fireWarning(int level, String text) {
		if (listener != null)
			listener.onWarning(level, text);
	}

	@Override
	public void fireFailure(int level, String text) {
		if (listener != null)
			listener.onFailure(level, text);
	}

	/**
	 * Receives the results of bind, modify, add, delete, modify RDN and compare requests.
	 */
	public void notifyBindResult(int messageId, String dn, int resultCode, String diagnosticMessage) {
		if (listener != null)
			listener.onRecord(messageId, dn, resultCode, diagnosticMessage);
	}

	public void notifySearchEntry(int messageId, String dn) {
		if (listener != null)
			listener.onCommit(messageId, dn);
	}

	public void notifyReferral(int messageId, String dn) {
		if (listener != null)
			listener.onRollback(messageId, dn);
	}

	public void notifyOperationResult(int messageId, String dn, int resultCode, String diagnosticMessage) {
		if (listener != null)
			listener.onRecordUpdate(messageId, dn, resultCode, diagnosticMessage);
	}

	/**
	 * The listener may set error[0] to true to stop the paged search.
	 */
	public void notifyPagedResult(int messageId, String dn, int resultCode, String diagnosticMessage, boolean[] error) {
		if (listener != null)
			listener.onRecordNulls(messageId, dn, resultCode, diagnosticMessage, error);
	}

	public void notifyExtendedResult(int messageId, String dn, int resultCode, String diagnosticMessage, String oid, byte[] value) {
		if (listener != null)
			listener.onBlob(messageId, dn, resultCode, diagnosticMessage, oid, value);
	}

	/**
	 * The second argument carries the log text, and dataDirection is 0 for sent and 1 for received
	 * messages.
	 */
	public void notifyAttribute(int dataDirection, String bufferSize, String hexaString) {
		if (listener != null)
			listener.onRecordKey(dataDirection, bufferSize, hexaString);
	}

	public void notifyGroup(String name, String description, String distinguishedName) {
		if (listener != null)
			listener.onSchema(name, description, distinguishedName);
	}

	public void notifyUser(String name, String description, String lastLogon, String groups, String distinguishedName) {
		if (listener != null)
			listener.onColumn(name, description, lastLogon, groups, distinguishedName);
	}

	public void notifyComputer(String name, String operatingSystem, String lastLogon, int logonCount, String distinguishedName) {
		if (listener != null)
			listener.onIndex(name, operatingSystem, lastLogon, logonCount, distinguishedName);
	}
}
