package ObroVo;

/*
 * What a QUIC Transport reports to its user (for example an HTTP/3 connection): stream events and
 * data, the server's certificate during the handshake, notifications, errors (the code with which
 * the connection closed: 0 or 256 when it closed normally) and log lines.
 */
interface QuicTransportListener
{
	void onStreamOpened(long streamId);

	void onStreamData(long streamId, byte[] data, int offset, int len);

	/** A stream of ours was created. */
	void onStreamEvent(long streamId);

	void onStreamClosed(long streamId);

	void onMessage(String msg);

	/** The server certificate (DER), the TLS version, the cipher suite and the server address; set features[0] to accept it. */
	void onHandshake(byte[] data, String version, String cypherSuite, String sourceAddr, boolean[] features);

	void onNotification(int featureCode, String featureString);

	void onError(int error, String msg);

	void setError(int error, String msg);

	void onLog(int level, String msg, String type);
}
