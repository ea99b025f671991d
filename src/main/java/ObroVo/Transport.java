package ObroVo;

import java.util.Hashtable;

/*
 * A QUIC client connection for an application protocol (HTTP/3): settings as "Name=Value" text,
 * stream writes, and the connection's events passed on to a QuicTransportListener. The
 * connection options are settings too, one per line or separated by ';', applied on connect.
 * A stream is reported closed once both of its directions are done.
 */
public class Transport extends QuicConnection
{
	public String connectionOptions = "";
	private final QuicTransportListener listener;

	public Transport(Object listener, Object context)
	{
		super(null, listener, null);
		this.listener = (listener instanceof QuicTransportListener) ? (QuicTransportListener) listener : null;
	}

	public void setConfig(String setting)
	{
		execute(new ConfigProperty(setting));
	}

	public String execute(ConfigProperty prop) throws AsnException
	{
		return accessProperty(prop);
	}

	/** The ALPN protocol offered in the handshake, e.g. "h3". */
	public void setApplicationProtocol(String protocol)
	{
		getTlsContext().setApplicationProtocol(protocol);
	}

	public void setLogLevel(int level)
	{
		logLevel = level;
	}

	@Override
	public void connect(String host, int port)
	{
		if (connectionOptions != null)
		{
			String[] options = StringUtil.split(connectionOptions.replace("\r", "").replace('\n', ';'), ";");
			for (int i = 0; i < options.length; i++)
			{
				if (options[i].trim().length() > 0)
					setConfig(options[i].trim());
			}
		}
		setHostname(host);
		super.connect(host, port);
	}

	public void disconnect()
	{
		close();
	}

	/** Hands what is queued to the sender and processes what has arrived. */
	public void flush()
	{
		flushPending();
		processEvents();
	}

	public void write(long streamId, byte[] data, int offset, int len)
	{
		sendStreamData(streamId, data, offset, len);
	}

	public void send(long streamId, byte[] data, int offset, int len, boolean last)
	{
		queueStreamData(streamId, data, offset, len, last);
	}

	public void sendDirect(long streamId, byte[] data, int offset, int len, boolean last)
	{
		writeStreamDirect(streamId, data, offset, len, last);
	}

	public String getConnectionInfo()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Remote(" + getRemoteTarget() + ":" + getRemotePort() + "), Connected(" + isConnected() + ")");
		Hashtable params = getTlsContext().getNegotiatedParams();
		if (params != null)
			sb.append(", Version(" + params.get("SSLNegotiatedVersion") + "), CipherSuite(" + params.get("SSLNegotiatedCipherSuite") + ")");
		sb.append(", " + getRttEstimator().toString());
		return sb.toString();
	}

	@Override
	public void onHandshakeData(byte[] handshakeData, String base64CertBytes, String signatureAlgorithm, String signatureBase64, boolean[] verifyFlag)
	{
		if (listener == null)
			return;
		Hashtable params = getTlsContext().getNegotiatedParams();
		String suite = params == null ? "" : (String) params.get("SSLNegotiatedCipherSuite");
		listener.onHandshake(handshakeData, "TLS1.3", suite, getRemoteTarget() + ":" + getRemotePort(), verifyFlag);
	}

	@Override
	public void onConnected(int errorCode, String message)
	{
		if (listener != null)
			listener.onNotification(errorCode, "Connected: " + message);
	}

	@Override
	public void onDisconnected(int errorCode, String message)
	{
		if (listener != null)
			listener.onError(errorCode, message);
	}

	@Override
	public void onEvent(int error, String message)
	{
		if (listener != null)
			listener.onNotification(error, message);
	}

	@Override
	public void logMessage(int level, String message, String levelText)
	{
		if (listener != null)
			listener.onLog(level, message, levelText);
	}

	@Override
	public void onStatus(String text)
	{
		if (listener != null)
			listener.onMessage(text);
	}

	@Override
	public void onStreamCreated(long streamId)
	{
		if (listener != null)
			listener.onStreamEvent(streamId);
	}

	@Override
	public void onStreamOpened(long streamId)
	{
		if (listener != null)
			listener.onStreamOpened(streamId);
	}

	@Override
	public void onStreamData(long streamId, byte[] bytes, int offset, int len)
	{
		if (listener != null)
			listener.onStreamData(streamId, bytes, offset, len);
	}

	@Override
	public void onStreamClosed(long streamId)
	{
		QuicStream stream = null;
		java.util.Vector streams = getStreams();
		for (int i = 0; i < streams.size(); i++)
		{
			if (((QuicStream) streams.get(i)).getId() == streamId)
				stream = (QuicStream) streams.get(i);
		}
		if (listener != null && (stream == null || stream.isFinished()))
			listener.onStreamClosed(streamId);
	}
}
