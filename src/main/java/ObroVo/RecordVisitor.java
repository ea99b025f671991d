/*
 * Callbacks for column flags, a count, rows with range, value and flags, column names, and raw
 * data blocks.
 */
package ObroVo;

public interface RecordVisitor {
  void visitColumnFlags(int index, boolean[] flags);
  
  void visitCount(int count);
  
  void visitRow(String name, int start, int length, String value, boolean[] flags);
  
  void visitNames(String[] names, boolean[] flags);
  
  void visitBlock(byte[] data, String name, long offset, int length);
}
