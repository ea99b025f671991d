package ObroVo;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

/*
 * The HTTP client component that the OAuth client builds on, and that an HTTP/3 connection
 * reports to: the request (URL, user and password or an Authorization header, content type,
 * post data, user agent, headers), one exchange at a time on java.net through ListenerTarget,
 * and the response (status, headers and body). doAction(1) sends a GET, doAction(2) a POST of
 * the post data, doAction(4) resets the component. The exchange is reported through the fire*
 * events, which subclasses override. An HTTP/3 connection hands the response in through
 * dispatch and reports its transport through the handle*, log* and report* calls.
 */
public class ConnectionConfig {
	public static final String defaultUserAgent = "OAuth Client";
	public static final int msPerSecond = 1000;
	public static final byte[] emptyBytes = new byte[0];
	/** The client certificate store used when none is given: none. */
	public static final byte[] DEFAULT_CERT_STORE = emptyBytes;

	/** The authentication schemes of setAuthScheme. */
	private static final int AUTH_BASIC = 0;
	private static final int AUTH_DIGEST = 1;
	private static final int AUTH_NONE = 3;
	private static final int AUTH_NTLM = 4;
	private static final int AUTH_NEGOTIATE = 5;

	/** The thread that created the component; events for it are handed to this thread. */
	protected Thread ownerThread;
	protected final Object syncLock = new Object();
	private final Object context;

	// the request
	private String url = "";
	private String user = "";
	private String password = "";
	private int authScheme = AUTH_BASIC;
	private String authorization = "";
	private String contentType = "";
	private String userAgent = defaultUserAgent;
	private byte[] postData = emptyBytes;
	private long offset;
	private int requestMode;
	private int timeout = 60;
	private int logLevel = 1;
	private int sslProvider;
	private String connectionOptions = "";

	// the response
	private final ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
	private final Hashtable<String, String> responseHeaders = new Hashtable<String, String>();
	private int statusCode;
	private String statusText = "";
	private long bytesReceived;
	private boolean responseComplete;
	private int errorCode;
	private String errorText = "";

	// the TLS handshake of the last connection
	private String tlsVersion = "";
	private String cipherSuite = "";

	/** The settings every exchange starts from: the charset of the post data. */
	protected final HttpSettings outputSettings = new HttpSettings();

	private volatile boolean interrupted;
	private ListenerTarget activeExchange;

	public ConnectionConfig(Object owner, Object context) {
		this.context = context;
		this.ownerThread = ThreadUtil.current();
	}

	/** The context handed to the components this one creates. */
	public Object getContext() {
		return context;
	}

	// Actions

	/** 1 sends a GET, 2 a POST of the post data, 4 resets the component. */
	public void doAction(int action) throws AsnException {
		switch (action) {
		case 1:
			send("GET");
			break;
		case 2:
			send("POST");
			break;
		case 4:
			resetState();
			break;
		default:
			throw new AsnException(201, "Unknown action: " + action + ".");
		}
	}

	public void reset() throws AsnException {
		doAction(4);
	}

	/** Stops the exchange that is running. */
	public void interrupt() throws AsnException {
		interrupted = true;
		ListenerTarget exchange = activeExchange;
		if (exchange != null) {
			exchange.close();
		}
	}

	/** Stops the exchange that is running; closeAll also clears the request and the response. */
	public void close(boolean closeAll) throws AsnException {
		interrupt();
		if (closeAll) {
			resetState();
		}
	}

	/** Lets other threads run while the caller waits. */
	public void doEvents() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Waits the seconds, or less when the component is interrupted. */
	void pause(int seconds) throws AsnException {
		long until = System.currentTimeMillis() + seconds * (long) msPerSecond;
		while (!interrupted && System.currentTimeMillis() < until) {
			doEvents();
		}
	}

	/** Reads (isGet) or sets a configuration setting of the component. */
	protected String config(ConfigProperty setting) throws AsnException {
		if (setting.isNamed("LogLevel")) {
			if (setting.isGet()) {
				return String.valueOf(logLevel);
			}
			logLevel = setting.getInt();
		} else if (setting.isNamed("ConnectionOptions")) {
			if (setting.isGet()) {
				return connectionOptions;
			}
			connectionOptions = setting.getValue();
		} else if (setting.isNamed("UserAgent")) {
			if (setting.isGet()) {
				return userAgent;
			}
			setUserAgent(setting.getValue());
		} else {
			throw new AsnException(201, "Unknown configuration setting: " + setting.getName() + ".");
		}
		return "";
	}

	private void resetState() {
		url = "";
		user = "";
		password = "";
		authScheme = AUTH_BASIC;
		userAgent = defaultUserAgent;
		postData = emptyBytes;
		resetHeaders();
		clearResponse();
		interrupted = false;
	}

	private void clearResponse() {
		responseBody.reset();
		responseHeaders.clear();
		statusCode = 0;
		statusText = "";
		bytesReceived = 0;
		responseComplete = false;
		errorCode = 0;
		errorText = "";
	}

	/** Runs one exchange: the request as it is set, the response kept for getResponseBody. */
	private void send(String method) throws AsnException {
		if (StringUtils.isNullOrEmpty(url)) {
			throw new AsnException(301, "No URL is specified.");
		}
		clearResponse();
		interrupted = false;

		HttpSettings settings = new HttpSettings();
		settings.setCharset(outputSettings.getCharset());
		settings.setUrl(url);
		settings.setTimeout(timeout);
		settings.setUserAgent(userAgent);
		settings.setContentType(contentType);
		if (!StringUtils.isNullOrEmpty(authorization)) {
			settings.setAuthorization(authorization);
		} else if (authScheme == AUTH_BASIC && !StringUtils.isNullOrEmpty(user)) {
			String credentials = user + ":" + password;
			settings.setAuthorization("Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(Charset.forName("UTF-8"))));
		} else if (authScheme != AUTH_NONE) {
			settings.setUser(user);
			settings.setPassword(password);
			settings.setAuthScheme(authScheme == AUTH_NTLM ? "NTLM" : authScheme == AUTH_NEGOTIATE ? "Negotiate" : authScheme == AUTH_DIGEST ? "Digest" : "");
		}
		if (offset > 0) {
			settings.setHeader("Range", "bytes=" + offset + "-");
		}

		ListenerTarget exchange = new ListenerTarget(settings, false);
		exchange.setHandler(new Exchange());
		activeExchange = exchange;
		try {
			if (method.equals("POST")) {
				exchange.setRequestBody(new String(postData, Charset.forName(settings.getCharset())));
				exchange.executePost();
			} else {
				exchange.executeGet();
			}
		} catch (ConnectorException2 e) {
			if (interrupted) {
				throw new AsnException(e, 302, "The request was interrupted.");
			}
			throw new AsnException(e, toInt(e.getCode()), StringUtils.getMessage(e));
		} finally {
			activeExchange = null;
			exchange.close();
		}
		if (interrupted) {
			throw new AsnException(302, "The request was interrupted.");
		}
		if (statusCode >= 400) {
			throw new AsnException(statusCode, "HTTP " + statusCode + " " + statusText);
		}
	}

	// The request

	public void setUrl(String url) {
		this.url = url == null ? "" : url;
	}

	public void setUser(String user) {
		this.user = user == null ? "" : user;
	}

	public void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	/** One of the AUTH_ schemes; the user and password answer the server in that scheme. */
	public void setAuthScheme(int authScheme) {
		this.authScheme = authScheme;
	}

	public String getAuthorization() {
		return authorization;
	}

	/** The Authorization header sent as it is; it takes the place of the user and password. */
	public void setAuthorization(String authorization) {
		this.authorization = authorization == null ? "" : authorization;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType == null ? "" : contentType;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent == null ? "" : userAgent;
	}

	public void setPostData(byte[] postData) {
		this.postData = postData == null ? emptyBytes : postData;
	}

	/** The byte of the resource the response starts at; 0 for the whole resource. */
	public void setOffset(long offset) {
		this.offset = offset < 0 ? 0 : offset;
	}

	public void setRequestMode(int requestMode) {
		this.requestMode = requestMode;
	}

	/** Clears the headers of the request: the Authorization, the content type and the range. */
	public void resetHeaders() {
		authorization = "";
		contentType = "";
		offset = 0;
	}

	public int getSslProvider() {
		return sslProvider;
	}

	public void setSslProvider(int sslProvider) {
		this.sslProvider = sslProvider;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getLogLevel() {
		return logLevel;
	}

	/** The options the HTTP/3 transport is configured with. */
	public String getConnectionOptions() {
		return connectionOptions;
	}

	public String getHost() {
		try {
			return new URL(url).getHost();
		} catch (Exception e) {
			return "";
		}
	}

	public int getPort() {
		try {
			URL u = new URL(url);
			return u.getPort() > 0 ? u.getPort() : u.getDefaultPort();
		} catch (Exception e) {
			return 0;
		}
	}

	public String getRemoteHost() {
		return getHost();
	}

	public int getRemotePort() {
		return getPort();
	}

	/** The request line and headers of the request, each line ended by CRLF. */
	public String buildRequestHeaders(String method, boolean withBody) {
		StringBuilder sb = new StringBuilder();
		String path = "/";
		try {
			URL u = new URL(url);
			path = StringUtils.isNullOrEmpty(u.getFile()) ? "/" : u.getFile();
		} catch (Exception e) {
			path = "/";
		}
		sb.append(method.toUpperCase()).append(' ').append(path).append(" HTTP/1.1\r\n");
		sb.append("Host: ").append(getHost()).append("\r\n");
		if (!StringUtils.isNullOrEmpty(userAgent)) {
			sb.append("User-Agent: ").append(userAgent).append("\r\n");
		}
		if (!StringUtils.isNullOrEmpty(authorization)) {
			sb.append("Authorization: ").append(authorization).append("\r\n");
		} else if (authScheme == AUTH_BASIC && !StringUtils.isNullOrEmpty(user)) {
			String credentials = user + ":" + password;
			sb.append("Authorization: Basic ").append(Base64.getEncoder().encodeToString(credentials.getBytes(Charset.forName("UTF-8")))).append("\r\n");
		}
		if (withBody || postData.length > 0) {
			if (!StringUtils.isNullOrEmpty(contentType)) {
				sb.append("Content-Type: ").append(contentType).append("\r\n");
			}
			sb.append("Content-Length: ").append(postData.length).append("\r\n");
		}
		if (offset > 0) {
			sb.append("Range: bytes=").append(offset).append("-\r\n");
		}
		return sb.toString();
	}

	// The response

	/** The body of the last response, also of an error response. */
	public byte[] getResponseBody() {
		return responseBody.toByteArray();
	}

	public long getBytesReceived() {
		return bytesReceived;
	}

	/**
	 * A part of a response that an HTTP/3 connection received: 0 a header (a Vector of name and
	 * value), 1 the end of the headers, 2 body bytes, 3 the end of the response.
	 */
	public void dispatch(int part, Object data) {
		switch (part) {
		case 0: {
			Vector header = (Vector) data;
			String name = String.valueOf(header.get(0));
			String value = String.valueOf(header.get(1));
			if (name.equals(":status")) {
				statusCode = toInt(value);
			} else {
				responseHeaders.put(name.toLowerCase(), value);
				fireHeader(name, value);
			}
			break;
		}
		case 1:
			fireStatus("HTTP/3", statusCode, statusText, "");
			fireStartTransfer(BaseComponent.RECEIVED);
			break;
		case 2: {
			byte[] bytes = data instanceof byte[] ? (byte[]) data : StringUtil.toBytes(String.valueOf(data));
			responseBody.write(bytes, 0, bytes.length);
			bytesReceived += bytes.length;
			fireTransfer(BaseComponent.RECEIVED, bytesReceived, percentOf(bytesReceived), bytes);
			break;
		}
		case 3:
			if (!responseComplete) {
				responseComplete = true;
				fireEndTransfer(BaseComponent.RECEIVED);
			}
			break;
		default:
			log(3, "Unknown response part " + part + " ignored.", "Info");
		}
	}

	private int percentOf(long received) {
		String length = responseHeaders.get("content-length");
		long total = length == null ? -1 : toInt(length);
		return total > 0 ? (int) Math.min(100, received * 100 / total) : 0;
	}

	// Reports of the transport

	/** Reports an error of the transport as an Error event. */
	public void reportException(Exception error) {
		int code = error instanceof AsnException ? ((AsnException) error).getCode() : 0;
		fireError(code, AsnException.describe(error));
	}

	public void setError(int code, String message) {
		errorCode = code;
		errorText = message == null ? "" : message;
	}

	/** The transport closed with the code; a code other than 0 and 256 (closed normally) is an error. */
	public void handleError(int code, String message) {
		setError(code, message);
		if (code != 0 && code != 256) {
			fireError(code, errorText);
		}
		responseComplete = true;
		fireDisconnected(code, errorText);
	}

	public void handleMessage(String message) {
		log(2, message, "Info");
	}

	public void handleNotification(int code, String text) {
		fireConnectionStatus("Notification", code, text);
	}

	public void setHandshakeInfo(byte[] certificate, String version, String suite, String source, boolean[] accept) {
		tlsVersion = version == null ? "" : version;
		cipherSuite = suite == null ? "" : suite;
		log(2, "TLS handshake with " + source + ": " + tlsVersion + ", " + cipherSuite, "Info");
	}

	// Logging

	public void log(String message) {
		log(1, message, "Info");
	}

	/** Reports a log line through fireLog when its level is within the component's LogLevel. */
	public void log(int level, String message, String type) {
		if (level <= logLevel) {
			fireLog(level, message, type);
		}
	}

	public void logData(String data, String type) {
		log(3, data, type);
	}

	public void logStatus(String message, String type) {
		log(2, message, type);
	}

	/** The number in the text, or 0 when it is not one. */
	protected static int toInt(String text) {
		if (text == null) {
			return 0;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// Events, for subclasses to take

	public void fireConnected(int code, String description) {
	}

	public void fireConnectionStatus(String event, int code, String description) {
	}

	public void fireDisconnected(int code, String description) {
	}

	public void fireStartTransfer(int direction) {
	}

	public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) {
	}

	public void fireEndTransfer(int direction) {
	}

	public void fireStatus(String httpVersion, int statusCode, String description, String detail) {
	}

	public void fireHeader(String field, String value) {
	}

	public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
	}

	public void fireRedirect(String location, boolean[] accept) {
	}

	public void fireError(int code, String description) {
	}

	public void fireLog(int level, String message, String type) {
	}

	/** Keeps the response of an exchange on java.net and reports its events through the fire* events. */
	private class Exchange extends BaseComponent {
		@Override
		public void writeLine(int code, String description) {
			super.writeLine(code, description);
			fireConnected(code, description);
		}

		@Override
		public void writeKeyedLine(String event, int code, String description) {
			fireConnectionStatus(event, code, description);
		}

		@Override
		public void writeCodeLine(int code, String description) {
			super.writeCodeLine(code, description);
			fireDisconnected(code, description);
		}

		@Override
		public void writeCodeText(int code, String description) {
			super.writeCodeText(code, description);
			setError(code, description);
			fireError(code, description);
		}

		@Override
		public void writePair(String name, String value) {
			super.writePair(name, value);
			if (name != null) {
				responseHeaders.put(name.toLowerCase(), value == null ? "" : value);
			}
			fireHeader(name, value);
		}

		@Override
		public void writeTriple(int level, String message, String type) {
			log(level, message, type);
		}

		@Override
		public void writeFlagged(String location, boolean[] accept) {
			fireRedirect(location, accept);
		}

		@Override
		public void writeFields(String name, String value, String expires, String domain, String path, boolean secure) {
			super.writeFields(name, value, expires, domain, path, secure);
			fireSetCookie(name, value, expires, domain, path, secure);
		}

		@Override
		public void writeStatus(int direction) {
			super.writeStatus(direction);
			fireStartTransfer(direction);
		}

		@Override
		public void writeIndexed(String httpVersion, int code, String description) {
			super.writeIndexed(httpVersion, code, description);
			statusCode = code;
			statusText = description == null ? "" : description;
			fireStatus(httpVersion, code, statusText, "");
		}

		@Override
		public void writeBlock(int direction, long position, int length, byte[] data) {
			super.writeBlock(direction, position, length, data);
			if (direction == RECEIVED && data != null) {
				responseBody.write(data, 0, data.length);
				bytesReceived += data.length;
			}
			fireTransfer(direction, position, length, data);
		}

		@Override
		public void writeCode(int direction) {
			super.writeCode(direction);
			if (direction == RECEIVED) {
				responseComplete = true;
			}
			fireEndTransfer(direction);
		}
	}
}
