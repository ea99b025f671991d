package ObroVo;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Vector;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Base of a client component that talks to a server over one TCP connection: remote host and
 * port, timeout in seconds, TLS (sslStartMode 0: none, 1: from the start, 2: started later by
 * the protocol with startTlsHandshake), the text codec of the connection and the
 * authentication mechanism. Bytes read from the socket are queued by waitForData and handed to
 * receiveData by processPending; errors go to fireError and the component's fireFailure.
 * connectionState is 0 when disconnected, 1 while connecting, 2 when connected.
 */
public abstract class TcpClient {
	protected static final byte[] EMPTY_BYTES = new byte[0];

	/** The charset that turns the component's text into bytes and back. */
	public static class TextCodec {
		private final Charset charset;

		public TextCodec(Charset charset) {
			this.charset = charset;
		}

		public String getName() {
			return charset.name();
		}

		public byte[] encode(String text) {
			return text.getBytes(charset);
		}

		public String decode(byte[] data) {
			return new String(data, charset);
		}
	}

	protected Object source;
	protected final Object identity;
	protected final Object syncLock = new Object();
	protected TextCodec textCodec = new TextCodec(Charset.defaultCharset());
	protected int timeout = 60;
	protected int defaultPort;
	protected int connectionState;
	protected int sslStartMode;
	protected PendingRequest pendingRequest;
	protected Exception lastError;

	private String remoteHost = "";
	private int remotePort;
	private int authMechanism;
	private boolean secureMode;
	private Socket socket;
	private final Vector received = new Vector();

	protected TcpClient(Object source, Object identity) {
		this.source = source;
		this.identity = identity;
	}

	/** Restores the component's settings to their defaults. */
	public abstract void resetClient();

	/** Takes bytes that arrived (signal: they came from the connection rather than a state change). */
	public abstract void receiveData(byte[] data, boolean signal);

	public abstract void fireInfo(int level, String text);

	public abstract void fireTable(String from, int level, String to, String text);

	public abstract void fireWarning(int level, String text);

	public abstract void fireFailure(int level, String text);

	public void setSource(Object source) {
		this.source = source;
	}

	public void setRemoteHost(String host) {
		remoteHost = host == null ? "" : host.trim();
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemotePort(int port) throws AsnException {
		if (port < 0 || port > 65535)
			throw new AsnException(202, "Invalid port: " + port + ".");
		remotePort = port;
	}

	public int getRemotePort() {
		return remotePort;
	}

	/** The timeout of connecting and of waiting for data, in seconds (0: none). */
	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	public void setSslStartMode(int mode) {
		sslStartMode = mode;
	}

	public int getAuthMechanism() {
		return authMechanism;
	}

	public void setAuthMechanism(int mechanism) {
		authMechanism = mechanism;
	}

	public String getCharset() {
		return textCodec.getName();
	}

	public void setCharset(String charset) {
		textCodec = new TextCodec(Charset.forName(charset));
	}

	/** Marks the connection as one that is, or is to become, secured by TLS. */
	public void setSecureMode(boolean tls) {
		secureMode = tls;
	}

	public boolean isSecureMode() {
		return secureMode;
	}

	public boolean isConnected() {
		return connectionState == 2 && socket != null && !socket.isClosed();
	}

	/** Takes a "Name=Value" setting or, with a name alone, gives its value. */
	public String config(String setting) throws AsnException {
		return handleConfig(new ConfigProperty(setting));
	}

	protected String handleConfig(ConfigProperty cp) throws AsnException {
		if (cp.isNamed("Charset") || cp.isNamed("CodePage")) {
			if (cp.isGet())
				return getCharset();
			setCharset(cp.getValue());
			return "";
		}
		throw new AsnException(202, "Unknown config property name \"" + cp.getName() + "\".");
	}

	/** Connects to the remote host and port (the default port when none is set). */
	public void connect() throws AsnException {
		if (remoteHost.length() == 0)
			throw new AsnException(202, "RemoteHost must be specified.");
		int port = remotePort > 0 ? remotePort : defaultPort;
		connectionState = 1;
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(remoteHost, port), timeout * 1000);
			if (sslStartMode == 1) {
				s = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(s, remoteHost, port, true);
				((SSLSocket) s).startHandshake();
				secureMode = true;
			}
			socket = s;
			connectionState = 2;
		}
		catch (IOException e) {
			connectionState = 0;
			throw new AsnException(e, 301, "Cannot connect to " + remoteHost + ":" + port + ": " + e.getMessage());
		}
		onConnected();
	}

	public void disconnect() {
		if (socket != null)
			onDisconnected();
	}

	void onConnected() throws AsnException {
		fireInfo(0, "Connected to " + remoteHost + ".");
	}

	void onDisconnected() {
		try {
			if (socket != null)
				socket.close();
		}
		catch (IOException e) {
			lastError = e;
		}
		socket = null;
		connectionState = 0;
		received.clear();
		secureMode = false;
		fireInfo(0, "Disconnected from " + remoteHost + ".");
	}

	public void send(byte[] data) throws AsnException {
		if (!isConnected())
			throw new AsnException(301, "Not connected.");
		try {
			socket.getOutputStream().write(data);
			socket.getOutputStream().flush();
		}
		catch (IOException e) {
			onDisconnected();
			connectionState = 0;
			throw new AsnException(e, 301, "Cannot send: " + e.getMessage());
		}
	}

	/**
	 * Waits (up to the timeout) until bytes arrive and queues them. False when the connection
	 * ended or the time ran out; lastError then says why.
	 */
	public boolean waitForData() {
		if (!isConnected()) {
			lastError = new AsnException(301, "Not connected.");
			return false;
		}
		try {
			socket.setSoTimeout(timeout * 1000);
			InputStream in = socket.getInputStream();
			byte[] buf = new byte[16384];
			int n = in.read(buf);
			if (n < 0) {
				lastError = new AsnException(301, "The connection was closed by the server.");
				onDisconnected();
				connectionState = 0;
				return false;
			}
			byte[] data = new byte[n];
			System.arraycopy(buf, 0, data, 0, n);
			received.add(data);
			return true;
		}
		catch (SocketTimeoutException e) {
			lastError = new AsnException(e, 301, "Timeout.");
			return false;
		}
		catch (IOException e) {
			lastError = e;
			onDisconnected();
			connectionState = 0;
			return false;
		}
	}

	/** Hands the queued bytes to receiveData, in the order they arrived. */
	public void processPending() {
		while (!received.isEmpty()) {
			byte[] data = (byte[]) received.remove(0);
			receiveData(data, true);
		}
	}

	/** Turns the open connection into a TLS connection (after the protocol agreed to it). */
	public void startTlsHandshake() throws AsnException {
		try {
			int port = remotePort > 0 ? remotePort : defaultPort;
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, remoteHost, port, true);
			tls.startHandshake();
			socket = tls;
			secureMode = true;
		}
		catch (IOException e) {
			throw new AsnException(e, 336, "Cannot establish secure connection: " + e.getMessage());
		}
	}

	/** Records an error and reports it to the component's failure event. */
	public void fireError(Exception e) {
		if (e == null)
			return;
		lastError = e;
		fireFailure(AsnException.codeOf(e), e.getMessage());
	}
}
