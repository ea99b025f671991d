package ObroVo;

import java.util.Vector;

/*
 * The SSH server that owns the connections: it decides on authentication, services, channels
 * and port forwarding, and receives their events. Connections and channels are named by ID
 * (a channel ID is the connection ID, a dot and the channel number).
 */
public interface ServerHost
{
	/** Whether each connection's packets are read by the caller (true) or a thread of its own. */
	boolean isSynchronous();

	/** Whether user names and passwords are UTF-8 text. */
	boolean isUtf8Enabled();

	String getKeyboardInteractiveName();

	/** The AuthPrompt objects of keyboard-interactive authentication. */
	Vector getKeyboardInteractivePrompts();

	void fireConnectionEvent(String connectionId, String message);

	void fireDisconnected(String connectionId, int code, String description);

	void fireError(String connectionId, int code, String description);

	void fireLog(String connectionId, int level, String message, String detail);

	void fireServiceRequest(String connectionId, String service, boolean[] accept);

	void fireUserAuthRequest(String connectionId, String user, String service, String method, String data,
			boolean[] success, boolean[] partialSuccess, String[] allowedMethods, String signatureAlgorithm);

	void fireChannelOpenRequest(String connectionId, String channelId, String type, byte[] extraData, boolean[] accept);

	void fireChannelOpened(String connectionId, SshChannel channel);

	void fireChannelClosed(String connectionId, SshChannel channel);

	void fireChannelRemoved(String connectionId, String channelId);

	void fireChannelEof(String connectionId, String channelId);

	void fireChannelData(String connectionId, String channelId, byte[] data);

	void fireChannelRequest(String connectionId, String channelId, String requestType, byte[] packet, boolean[] success);

	void fireChannelRequested(String connectionId, String channelId, String requestType, byte[] packet);

	void fireTcpipForwardRequest(String connectionId, int forwardToPort, String address, int[] listenPort, boolean[] accept);

	void fireCancelTcpipForward(String connectionId, String address, int port);
}
