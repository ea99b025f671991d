/*
 * Declares a queue of DataRow objects: add, remove a given row, peek, count and clear.
 */
package ObroVo;

interface RowQueue {
  public void enqueue(DataRow row) throws Exception;
  public void dequeue(DataRow row) throws Exception;
  public DataRow peek();
  public int rowCount();
  public void clearRows();
}
