package ObroVo;

import java.util.HashMap;

/**
 * The statements a client connection prepared (COM_STMT_PREPARE), by statement id.
 */
final class PreparedStatementCache
{
  private final HashMap<Long, PreparedStatementInfo> statements = new HashMap<Long, PreparedStatementInfo>();
  private long lastId = 0;

  /** Keeps a statement under a new id and returns the id. */
  public synchronized long add(PreparedStatementInfo statement)
  {
    lastId++;
    statements.put(Long.valueOf(lastId), statement);
    return lastId;
  }

  public synchronized PreparedStatementInfo get(long id)
  {
    return statements.get(Long.valueOf(id));
  }

  public synchronized PreparedStatementInfo remove(long id)
  {
    return statements.remove(Long.valueOf(id));
  }

  public synchronized void clear()
  {
    statements.clear();
  }
}
