/*
 * Declares the callbacks a log reader can raise: info, warning and failure messages, table and
 * record events (including update, key-only, null-flag and binary variants), batch commit and
 * rollback, and schema, column and index descriptions, on top of those in ExtractCallback.
 */
package ObroVo;

public interface LogEventListener extends ExtractCallback {
  public void onInfo(int infoCode, String infoMessage);
  public void onTable(String one, int two, String three);
  public void onWarning(int resultCode, String warningMessage);

  public void onFailure(int resultCode, String errorMessage);

  public void onRecord(int operation, String one, int two, String three);
  public void onRecordUpdate(int operation, String one, int two, String three);
  public void onRecordKey(int operation, String one, String three);
  public void onRecordNulls(int operation, String one, int two, String three, boolean[] nulls);
  public void onCommit(int batchNumber, String userName);
  public void onRollback(int batchNumber, String userName);

  public void onBlob(int operation, String one, int two, String three, String four, byte[] data);

  public void onSchema(String one, String two, String three);

  public void onColumn(String one, String two, String three, String four, String five);

  public void onIndex(String one, String two, String three, int four, String five);
}
