/*
 * Contract for batched statements: execute takes a query on a session, optionally with an
 * EmptyList, flush pushes pending work, and update counts, per-entry status and errors are then
 * read back by index.
 */
package ObroVo;

public abstract interface BatchUpdateHandler
{
  public abstract void execute(ConnectionSession paramConnectionSession, QueryExpression paramQueryExpression)
    throws Exception;
  
  public abstract void execute(ConnectionSession paramConnectionSession, QueryExpression paramQueryExpression, EmptyList paramEmptyList)
    throws Exception;
  
  public abstract void flush()
    throws Exception;
  
  public abstract int[] getUpdateCounts()
    throws Exception;
  
  public abstract int getStatus(int paramInt);
  
  public abstract Exception getError(int paramInt);
  
  public abstract int getCount();
}
