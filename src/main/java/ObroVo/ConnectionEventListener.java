/*
 * Callback contract for connection events. Each method receives one kind of notification, from
 * state changes, messages and warnings to field details and full records, with the payload split
 * into the listed strings and integers.
 */
package ObroVo;

public interface ConnectionEventListener {
  void onEvent(String source, String entityType, int state, String value);
  void onMessage(String currentKey, String message, String intValue);
  void onFlush();
  void onWarning(String message, String token, int entity, String tableName);
  void onCodeText(int connection, String code);
  void onPair(String severity, String description);
  void onFields(String source, String currentField, String typeInfo, String exceptionClass);
  void onTriple(String schema, String table, String field);
  void onDetail(String connectionId, String message, String traceId);
  void onText(String connectionId);
  void onExtended(String xml, String cID, String detail, String extra);
  void onRecord(int objectId, String leaseId, int length, String data, String label, String dateTime, String transData, int rows);
}
