package ObroVo;

/*
 * Events that a CrmDriver passes on from its connection: table, column and row information, progress, status, messages,
 * binary and file data, warnings, key lists and blobs.
 */
public interface DataListener {
	void onTableInfo(String catalog, String schema, String table, String tableType, boolean[] flags, String[] names, boolean[] states, int[] sizes, String[] values);
	void onProgress(String text, int position);
	void onColumnInfo(String catalog, String schema, String table, String column, String typeName, int size, String description, String[] options, String defaultValue, int flags);
	void onRowData(int index, String catalog, String schema, String table, String column, String typeName, int size, String value, long length, String description, boolean[] flags);
	void onStatus(int code, String text);
	void onMessage(int code, String text, String detail);
	void onBinary(int index, byte[] data, int length, String name);
	void onFileData(byte[] data, String name, String path, String description, boolean[] flags);
	void onWarning(String text);
	void onKeyList(int count, String[] keys, String catalog, String schema, String table, String name);
	void onBlob(int index, String catalog, String schema, String table, String column, String name, long length, byte[] data);
}
