package ObroVo;

/*
 * The events of an SSH client connection and its channels; channels are named by their ID.
 */
public interface SshEventListener
{
	void connected(int code, String description);

	void disconnected(int code, String description);

	void error(int code, String description);

	void log(String source, int level, String message);

	/** A host key the server announced after the key exchange; accept[0] is the answer. */
	void keyVerification(String publicKeyBase64, String fingerprint, byte[] publicKey, boolean[] accept);

	void channelOpened(String channelId);

	void channelClosed(String channelId);

	void channelEof(String channelId);

	void channelData(String channelId, byte[] data);

	void channelRequest(String channelId, String requestType, byte[] packet, boolean[] success);

	void channelRequestComplete(String channelId, String requestType, byte[] packet);

	void channelRemoved(String channelId);
}
