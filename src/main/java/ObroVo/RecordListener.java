package ObroVo;

/*
 * Events of a SecureConnection: table names, progress and counts, named values, status and
 * message texts, coded messages, certificates and data chunks.
 */
public interface RecordListener {
	void notifyTableName(String name, int type, String description);
	void notifyProgressCount(int count);
	void notifyNamedValue(int index, String key);
	void notifyStatusText(String statusText);
	void notifyCode(int code, String data);
	void notifyByteArray(byte[] certBytes, String keyString, String passwordString, String pathString, boolean[] buffer);
	void notifyMessageText(String text);
	void notifyCount(int count);
	void notifyChunk(int index, long position, int length, byte[] data);
}
