/*
 * Declares callbacks for codes with optional text, fields, flagged and multi-part string records,
 * blobs with name, type and checksum, plain text, name-value pairs, and records carrying payload
 * bytes and flags, plus flush and close. Arguments are passed as plain values and arrays. Nothing
 * here fixes the order of calls or who owns the arrays.
 */
package ObroVo;

public interface ServerCallback {
    void onCode(int code);
    void onCodeString(int code, String part);
    void onNamedCode(String context, int code, String value);
    void onField(int value, String tag);
    void onFlaggedTriple(int index, String category, String code, boolean value);
    void onOptionalString(int type, String content);
    void onQuad(String namespace, String entityA, String entityB, String entityC, boolean[] metadata);
    void onDecade(String major,String minor,String build,String  revision,int flags,String osVersion, String machineName,String userName,String processName,String threadName);
    void onDetail(int code, String text);
    void onQuint(String environment, String service, String operation, int severity, String message);
    void flush();
    void onBlob(byte[] data, String entryName, String contentType, String checksum, boolean[] flags);
    void onText(String text);
    void onWideRecord(int tenantId, String accountId, String sessionId, String userId, String requestName, String[] payload, String responseName, long transactionId, boolean[] flags);
    void onPair(String name, String value, boolean[] flags);
    void close();
    void onRecord(int tenantId,String service,String operation,long usage,int duration,byte[] payload,boolean[] flags);
}
