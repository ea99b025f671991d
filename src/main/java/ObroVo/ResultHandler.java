/*
 * Declares callbacks that receive row, column, record, blob, index and query events, most keyed by
 * a table name or index. Several take arrays of boolean, int or String alongside plain values.
 * Each method returns void.
 */
package ObroVo;

public interface ResultHandler extends HandlerBase {
    void listRows(String record, String statement, String xmlFilePath, int table, int[] itemRef, boolean[] params, int[] index, String[] properties);

    void listColumns(String table, String indexName, String columnName, String elementurlpath, String links, boolean[] rawdataOffset_local, String[] cachexmlentity, boolean[] isDeleted, int[] rawdataPath, String[] tableKeyProperty);

    void writeRecord(String tableName, int refIndex, String stringObject);

    void checkExists(String sql, int tableName, boolean[] orderColumn);

    void readRecord(String tableName, int refIndex, String url);

    void deleteRecord(String tableName, int refIndex, String value);

    /**
     * Twelve parameters with many neighbouring Strings; implementers and callers must agree on
     * position, since the compiler cannot catch swapped String arguments.
     */
    void insertRecord(String name, int id, String name2, String connection, String dbName, String sql, String sqlLowerCase, int properties, String stataGoldList, long userName, String password, boolean[] mimeMappings);

    void writeBlob(String tableNames, int param, byte[] sql, int parts, String indexColumns);

    void closeTable(String tableName);

    void createIndex(String column, int id, String[] property, String toString, String report, String s, String string);

    void appendData(String key, int options, String connection, String statementId, String encrypted, String sessionId, String key2, long expires, byte[] decrypted);

    void setPropertyValue(String item, String value, int i);

    void executeQuery(String url, String indexName, String columnName, String target, String connection, String ascending, int id, String userName, String[] name, String loginName, int properties);

    void updateRecord(String tableName, int table, String s1, String v);
}
