/*
 * Supplies column descriptions, and values either by name with a relative row or by column index.
 */
package ObroVo;

public interface RowSource
{
  public ProcedureColumnInfo[] getColumns2();
  public Object getValue(String name, int relativeRow) throws Exception;
  public Object getValueAt(int column) throws Exception;
}
