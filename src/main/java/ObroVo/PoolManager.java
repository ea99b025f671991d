package ObroVo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Makes and pools the connections of the hosts that load the driver ("JDBC Driver" for
 * DynamicsCRMDriver, "JDBC" for the connection dialog): a Connector over the settings of the
 * connection string and the properties given with it. A connection string may also name a
 * connection that the application keeps (its ConnectionResolver finds it by name); the settings
 * of that connection are then the base that the given ones add to.
 *
 * With UseConnectionPooling, a connection that is closed goes back to the pool of its pool key
 * (the provider's key properties) and the next connection with the same key takes it again. A
 * pool holds at most PoolMaxSize connections in use; a request waits up to PoolWaitTime seconds
 * for one to come back. collect closes the connections that lay idle longer than
 * PoolIdleTimeout seconds, down to PoolMinSize per pool.
 */
public class PoolManager
{
  private static final PoolManager INSTANCE = new PoolManager();

  private final Hashtable<String, Pool> pools = new Hashtable<String, Pool>();
  private volatile ConnectionResolver resolver;

  public static PoolManager getInstance()
  {
    return INSTANCE;
  }

  public void setResolver(ConnectionResolver resolver)
  {
    this.resolver = resolver;
  }

  /** The connection that the application keeps under this name, or null. */
  public Connector lookup(String name)
  {
    ConnectionResolver current = this.resolver;
    return current == null || name == null ? null : current.findByName(name);
  }

  /**
   * A connection for the host from a connection string and the settings taken from it and from
   * the caller's properties (keys in lower case): a pooled one when pooling is on and one is
   * free, else a new one, which is not open yet.
   */
  public Connector createConnector(String host, String connectionString, Hashtable settings) throws Exception
  {
    Hashtable merged = new Hashtable();
    Connector named = lookup(connectionString);
    if (named != null)
      merged.putAll(named.getConnectionSettings());
    if (settings != null)
      merged.putAll(settings);
    Connector connector = new Connector(host, merged);
    if (!connector.getBoolean("UseConnectionPooling", false))
      return connector;
    Pool pool;
    synchronized (this.pools)
    {
      pool = this.pools.get(connector.getPoolKey());
      if (pool == null)
      {
        pool = new Pool(connector.getInt("PoolMaxSize", 100), connector.getInt("PoolMinSize", 1), connector.getInt("PoolIdleTimeout", 60),
            connector.getInt("PoolWaitTime", 60));
        this.pools.put(connector.getPoolKey(), pool);
      }
    }
    return pool.take(connector);
  }

  /** A connection for the host from a connection string alone, with its keys as connect keeps them. */
  public Connector getConnection(String host, String connectionString) throws Exception
  {
    Hashtable settings = new Hashtable();
    Hashtable parsed = ConnectionHelper.parseSettings(connectionString);
    for (Enumeration en = parsed.keys(); en.hasMoreElements(); )
    {
      String key = (String) en.nextElement();
      settings.put(key, ((String) parsed.get(key)).trim());
    }
    return createConnector(host, connectionString, settings);
  }

  /** Takes back a connection that its JDBC connection closed: into its pool, or closed for good. */
  public void release(CoreConnection connection) throws Exception
  {
    Pool pool = connection.getBoolean("UseConnectionPooling", false) ? this.pools.get(connection.getPoolKey()) : null;
    if (pool == null || !pool.give(connection))
      connection.close();
  }

  public void clearPool(String key) throws Exception
  {
    Pool pool = this.pools.remove(key);
    if (pool != null)
      pool.clear();
  }

  public void clearAllPools() throws Exception
  {
    List<Pool> all;
    synchronized (this.pools)
    {
      all = new ArrayList<Pool>(this.pools.values());
      this.pools.clear();
    }
    for (Pool pool : all)
      pool.clear();
  }

  /** Closes the connections that lay idle longer than their pool allows. */
  public static void collect()
  {
    List<Pool> all;
    synchronized (INSTANCE.pools)
    {
      all = new ArrayList<Pool>(INSTANCE.pools.values());
    }
    for (Pool pool : all)
      pool.collect();
  }

  /** The connections of one pool key: the idle ones with the time they came back, and a count of those in use. */
  private static class Pool
  {
    private final LinkedList<CoreConnection> idle = new LinkedList<CoreConnection>();
    private final LinkedList<Long> idleSince = new LinkedList<Long>();
    private final int maxSize;
    private final int minSize;
    private final long idleTimeout;
    private final long waitTime;
    private int inUse;

    Pool(int maxSize, int minSize, int idleTimeoutSeconds, int waitTimeSeconds)
    {
      this.maxSize = maxSize;
      this.minSize = minSize;
      this.idleTimeout = idleTimeoutSeconds * 1000L;
      this.waitTime = waitTimeSeconds * 1000L;
    }

    synchronized Connector take(Connector fresh) throws Exception
    {
      long deadline = System.currentTimeMillis() + this.waitTime;
      while (this.idle.isEmpty() && this.maxSize > 0 && this.inUse >= this.maxSize)
      {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0)
          throw Messages.create("ConnectionPool", "No pooled connection became free within {0} seconds.", this.waitTime / 1000);
        wait(left);
      }
      this.inUse++;
      if (this.idle.isEmpty())
        return fresh;
      this.idleSince.removeFirst();
      return (Connector) this.idle.removeFirst();
    }

    synchronized boolean give(CoreConnection connection)
    {
      this.inUse = Math.max(0, this.inUse - 1);
      if (!(connection instanceof Connector) || !((Connector) connection).detach())
      {
        notifyAll();
        return false;
      }
      this.idle.addFirst(connection);
      this.idleSince.addFirst(System.currentTimeMillis());
      notifyAll();
      return true;
    }

    void collect()
    {
      List<CoreConnection> expired = new ArrayList<CoreConnection>();
      synchronized (this)
      {
        long now = System.currentTimeMillis();
        Iterator<CoreConnection> connections = this.idle.descendingIterator();
        Iterator<Long> times = this.idleSince.descendingIterator();
        while (connections.hasNext() && this.idle.size() + this.inUse - expired.size() > this.minSize)
        {
          CoreConnection connection = connections.next();
          long since = times.next();
          if (now - since > this.idleTimeout)
          {
            expired.add(connection);
            connections.remove();
            times.remove();
          }
        }
      }
      close(expired);
    }

    void clear()
    {
      List<CoreConnection> all;
      synchronized (this)
      {
        all = new ArrayList<CoreConnection>(this.idle);
        this.idle.clear();
        this.idleSince.clear();
      }
      close(all);
    }

    private static void close(List<CoreConnection> connections)
    {
      for (CoreConnection connection : connections)
      {
        try
        {
          connection.close();
        }
        catch (Exception e)
        {
          connection.logEvent(1, LogCategory.CONNECTION, "Closing a pooled connection failed: {0}", e.getMessage());
        }
      }
    }
  }
}
