package ObroVo;

/*
 * Events that a SecureCrmDriver passes on from its connection: table names, progress and counts, named values, status and
 * message texts, coded messages, certificates and data chunks.
 */
public interface SecureListener {
	void onTableName(String name, int type, String description);
	void onProgressCount(int count);
	void onNamedValue(int index, String key);
	void onStatusText(String statusText);
	void onCode(int code, String data);
	void onByteArray(byte[] certBytes, String keyString, String passwordString, String pathString, boolean[] buffer);
	void onMessageText(String text);
	void onCount(int count);
	void onChunk(int index, long position, int length, byte[] data);
}
