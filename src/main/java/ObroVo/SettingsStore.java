/*
 * Key-value settings storage with string reads and writes, integer writes, removal and
 * key-presence checks.
 */
package ObroVo;

public interface SettingsStore {
	String getString(String key) throws Exception;
	void setString(String key, String value) throws Exception;
	void setInt(String key, int value) throws Exception;
	void remove(String key) throws Exception;
	boolean hasKey(String key) throws Exception;
}
