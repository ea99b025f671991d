package ObroVo;

/**
 * Receives what a document parser finds: a summary of the document, references, names, pairs
 * and texts met while walking it, counts, numbers and the encoded result.
 */
public interface TargetListener {
    void onDefinition(String source, String id, int version, String packageId, long majorVersion,
        String packageName, String sourceTag, String rootTag, String namespace, boolean isXml, boolean isJson, int depth);

    void onReference(String packageId, String filePath, String sourceRef, boolean queryFlag, int status);

    void onCount(int count);

    void onName(int depth, String name);

    void onFlags(int test, int action, boolean[] flags);

    void onPair(String key, String value);

    void onNamedPair(int depth, String key, String value);

    void onMultiText(String key, String value, String extra, String position, String info);

    void onText(String value);

    void onNumbers(int size, long time, long unit, int type);

    void onBytes(byte[] bytes, String version, String from, String method, boolean[] flags);

    void onString(String value);

    void onInt(int value);

    void onRecord(int recordType, long recordNumber, int totalRecords, byte[] recordData);
}
