package ObroVo;

/*
 * Events of a ProviderConnection: table, column and row information, progress, status, messages,
 * binary and file data, warnings, key lists and blobs.
 */
public interface ProviderListener {
	void notifyTableInfo(String catalog, String schema, String table, String tableType, boolean[] flags, String[] names, boolean[] states, int[] sizes, String[] values);
	void notifyProgress(String text, int position);
	void notifyColumnInfo(String catalog, String schema, String table, String column, String typeName, int size, String description, String[] options, String defaultValue, int flags);
	void notifyRowData(int index, String catalog, String schema, String table, String column, String typeName, int size, String value, long length, String description, boolean[] flags);
	void notifyStatus(int code, String text);
	void notifyMessage(int code, String text, String detail);
	void notifyBinary(int index, byte[] data, int length, String name);
	void notifyFileData(byte[] data, String name, String path, String description, boolean[] flags);
	void notifyWarning(String text);
	void notifyKeyList(int count, String[] keys, String catalog, String schema, String table, String name);
	void notifyBlob(int index, String catalog, String schema, String table, String column, String name, long length, byte[] data);
}
