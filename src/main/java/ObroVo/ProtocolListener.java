/*
 * Callback contract through which a parser reports records, raw byte blocks and text items.
 */
package ObroVo;

public interface ProtocolListener {
	void onRecord(int tag, String type, int count, String objectType, String objectName,
            String objectPath, int value);

	void onBytes(byte[] bytes);

	void onText(int type, String name);
}
