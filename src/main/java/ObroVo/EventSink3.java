/*
 * Callback interface for text messages, raw byte data and multi-field records.
 */
package ObroVo;

public interface EventSink3
{
	void onMessage(int sink, String trace);

	void onData(byte[] trace);

	void onRecord(int sink, String method, int trace, String protocol, String timeout, String statement, int data);
}
