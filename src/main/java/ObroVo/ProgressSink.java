/*
 * Callback contract for writing progress output. Lines, coded messages, key/value pairs, flag
 * arrays, field descriptions, raw bytes and positioned blocks each have their own write method, so
 * an implementation chooses how each kind is recorded.
 */
package ObroVo;

public interface ProgressSink {
  void writeLine(int n, String s);
  void writeKeyedLine(String column, int n, String s);
  void writeCodeLine(int code, String s);
  void writeCode(int code);
  void writeCodeText(int code, String value);
  void writePair(String key, String value);
  void writeTriple(int action, String extended, String error);
  void writeFlagged(String key, boolean[] value);
  void writeFields(String column, String label, String sqlInfo, String type, String extra, boolean n);
  void writeBytes(byte[] data, String adapterId, String sql, String tableName, boolean[] secondaryUrl);
  void writeText(String value);
  void writeStatus(int map);
  void writeIndexed(String sql, int entityName, String index);
  void writeBlock(int target, long position, int pageId, byte[] value);
}
