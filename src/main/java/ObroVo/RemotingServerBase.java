package ObroVo;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The listening part of a remoting server: it opens the listening port, accepts clients (no more
 * than MaxConnections at a time, only from the allowed addresses), and runs the request handler
 * that the protocol's server makes for each in a pool of MaxThreads threads. It keeps the
 * databases (catalog) and users (privileges) that the server serves, its settings (config) and
 * the providers that open the databases (registry).
 */
public abstract class RemotingServerBase
{
  public final ServerCatalog catalog = new ServerCatalog();
  public final UserStore privileges = new UserStore(catalog);
  protected final RemotingConfig config = new RemotingConfig();
  protected final ProviderRegistry registry;
  protected final String protocol;
  protected ServerSocket listener;
  protected volatile boolean stopped = true;

  private final LinkedHashMap<String, Socket> sessions = new LinkedHashMap<String, Socket>();
  private final AtomicLong connectionCount = new AtomicLong();
  private final long startTime = System.currentTimeMillis();
  private ExecutorService pool;
  private int listeningPort;
  private boolean sslAuthenticateClients;
  private boolean keepAlive;
  private int keepAliveTime;
  private int keepAliveInterval;
  private int maxConnections;
  private int maxThreads;
  private long sessionTimeout = 7200000L;
  private long idleTcpTimeout = 10000L;
  private int maxSessions;
  private String[] allowedIpAddresses = new String[0];
  private int outBufferSize;
  private String sslCipherSuites;
  private int sslProtocols;
  private boolean dynamicIpBlocking;

  protected RemotingServerBase(String protocol)
  {
    this.protocol = protocol;
    this.registry = new ProviderRegistry(config);
    this.config.setDriver(new ProtocolDriver());
  }

  public abstract void stop() throws Exception;

  public abstract void setOption(String name, Object value) throws Exception;

  public abstract void checkLicense(String license, String product) throws Exception;

  /** The handler of the requests of one client; remoteEndPoint is its address and port. */
  protected abstract RequestHandler createSession(String remoteEndPoint);

  public RemotingConfig getConfig()
  {
    return config;
  }

  public String getProtocol()
  {
    return protocol;
  }

  /** Opens the listening port and accepts clients on a thread of its own. */
  public synchronized void start() throws Exception
  {
    if (!stopped)
    {
      return;
    }
    listener = new ServerSocket();
    listener.setReuseAddress(true);
    listener.bind(new InetSocketAddress(listeningPort));
    pool = maxThreads > 0 ? Executors.newFixedThreadPool(maxThreads) : Executors.newCachedThreadPool();
    stopped = false;
    config.getLog().log(1, protocol, Messages.format("Listening on port {0}.", listener.getLocalPort()));
    Thread acceptor = new Thread(new Runnable() {
      @Override
      public void run()
      {
        acceptClients();
      }
    }, protocol + " listener");
    acceptor.setDaemon(true);
    acceptor.start();
  }

  private void acceptClients()
  {
    while (!stopped)
    {
      final Socket socket;
      try
      {
        socket = listener.accept();
      }
      catch (Exception ex)
      {
        if (!stopped)
        {
          config.getLog().log(0, protocol, StringUtils.getMessage(ex));
        }
        continue;
      }
      final String remote = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
      if (!isAllowed(socket.getInetAddress()) || (maxConnections > 0 && getSessionCount() >= maxConnections)
          || (maxSessions > 0 && getSessionCount() >= maxSessions))
      {
        config.getLog().log(1, protocol, Messages.format("Connection from {0} refused.", remote));
        closeQuietly(socket);
        continue;
      }
      try
      {
        socket.setKeepAlive(keepAlive);
        if (keepAlive && keepAliveTime > 0)
        {
          // KeepAliveTime and KeepAliveInterval are in milliseconds; TCP takes whole seconds.
          socket.setOption(jdk.net.ExtendedSocketOptions.TCP_KEEPIDLE, Integer.valueOf(Math.max(1, keepAliveTime / 1000)));
        }
        if (keepAlive && keepAliveInterval > 0)
        {
          socket.setOption(jdk.net.ExtendedSocketOptions.TCP_KEEPINTERVAL, Integer.valueOf(Math.max(1, keepAliveInterval / 1000)));
        }
        socket.setSoTimeout(sessionTimeout > 0 && sessionTimeout < Integer.MAX_VALUE ? (int) sessionTimeout : 0);
        if (outBufferSize > 0)
        {
          socket.setSendBufferSize(outBufferSize);
        }
      }
      catch (Exception ex)
      {
        // an option the platform does not support leaves the socket as it is
        config.getLog().log(1, protocol, StringUtils.getMessage(ex));
      }
      connectionCount.incrementAndGet();
      synchronized (sessions)
      {
        sessions.put(remote, socket);
      }
      pool.execute(new Runnable() {
        @Override
        public void run()
        {
          try
          {
            createSession(remote).handle(new PipelineContext(socket, remote));
          }
          catch (Exception ex)
          {
            config.getLog().log(1, remote, StringUtils.getMessage(ex));
          }
          finally
          {
            synchronized (sessions)
            {
              sessions.remove(remote);
            }
            closeQuietly(socket);
          }
        }
      });
    }
  }

  /** Ends the sessions (closing their connections when closeSessions is set) and the databases. */
  protected void shutdown(boolean closeSessions) throws Exception
  {
    stopped = true;
    if (closeSessions)
    {
      synchronized (sessions)
      {
        for (Socket socket : sessions.values())
        {
          closeQuietly(socket);
        }
        sessions.clear();
      }
    }
    if (pool != null)
    {
      pool.shutdown();
      pool.awaitTermination(idleTcpTimeout, TimeUnit.MILLISECONDS);
      pool = null;
    }
    catalog.close();
  }

  private static void closeQuietly(Socket socket)
  {
    try
    {
      socket.close();
    }
    catch (Exception ex)
    {
      // the client is gone already
    }
  }

  private boolean isAllowed(InetAddress address)
  {
    if (allowedIpAddresses.length == 0)
    {
      return true;
    }
    for (String allowed : allowedIpAddresses)
    {
      if (StringUtils.matches(address.getHostAddress(), allowed))
      {
        return true;
      }
    }
    return false;
  }

  /** The clients connected now: address:port of each. */
  public String[] getSessions()
  {
    synchronized (sessions)
    {
      return sessions.keySet().toArray(new String[sessions.size()]);
    }
  }

  public int getSessionCount()
  {
    synchronized (sessions)
    {
      return sessions.size();
    }
  }

  /** The clients accepted since the server started. */
  public long getConnectionCount()
  {
    return connectionCount.get();
  }

  /** Seconds since the server was made. */
  public long getUptime()
  {
    return (System.currentTimeMillis() - startTime) / 1000;
  }

  public int getListeningPort()
  {
    return listener != null ? listener.getLocalPort() : listeningPort;
  }

  public int getMaxConnections()
  {
    return maxConnections;
  }

  public long getSessionTimeout()
  {
    return sessionTimeout;
  }

  /** The certificate the server identifies itself with (SSLCert key store, SSLCertPassword), or null. */
  public Certificate getCertificate()
  {
    String file = config.get("SSLCert", null);
    if (StringUtils.isEmpty(file))
    {
      return null;
    }
    String password = config.get("SSLCertPassword", "");
    try
    {
      KeyStore store = KeyStore.getInstance(file.toLowerCase().endsWith(".jks") ? "JKS" : "PKCS12");
      FileInputStream in = new FileInputStream(file);
      try
      {
        store.load(in, password.toCharArray());
      }
      finally
      {
        in.close();
      }
      for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();)
      {
        Certificate cert = store.getCertificate(aliases.nextElement());
        if (cert != null)
        {
          return cert;
        }
      }
    }
    catch (Exception ex)
    {
      config.getLog().log(0, protocol, StringUtils.getMessage(ex));
    }
    return null;
  }

  /** Sets a name=value setting of the server. */
  public void setConfig(String pair)
  {
    config.set(pair);
  }

  public void setListeningPort(int value)
  {
    this.listeningPort = value;
  }

  public void setSslAuthenticateClients(boolean value)
  {
    this.sslAuthenticateClients = value;
  }

  public boolean isSslAuthenticateClients()
  {
    return sslAuthenticateClients;
  }

  public void setKeepAlive(boolean value)
  {
    this.keepAlive = value;
  }

  public void setKeepAliveTime(int value)
  {
    this.keepAliveTime = value;
  }

  public void setKeepAliveInterval(int value)
  {
    this.keepAliveInterval = value;
  }

  public void setMaxConnections(int value)
  {
    this.maxConnections = value;
  }

  public void setMaxThreads(int value)
  {
    this.maxThreads = value;
  }

  public void setSessionTimeout(long value)
  {
    this.sessionTimeout = value;
  }

  public void setIdleTcpTimeout(long value)
  {
    this.idleTcpTimeout = value;
  }

  public void setMaxSessions(int value)
  {
    this.maxSessions = value;
  }

  public void setMaxUsers(int value)
  {
    privileges.setMaxUsers(value);
  }

  public void setMaxDatabases(int value)
  {
    catalog.setMaxDatabases(value);
  }

  /** The addresses clients may connect from, separated by commas; * and ? are wildcards. */
  public void setAllowedIpAddresses(String value)
  {
    ArrayList<String> list = new ArrayList<String>();
    if (value != null)
    {
      for (String part : value.split(","))
      {
        if (part.trim().length() > 0)
        {
          list.add(part.trim());
        }
      }
    }
    this.allowedIpAddresses = list.toArray(new String[list.size()]);
  }

  public void setOutBufferSize(int value)
  {
    this.outBufferSize = value;
  }

  public void setSslCipherSuites(String value)
  {
    this.sslCipherSuites = value;
  }

  public void setSslProtocols(int value)
  {
    this.sslProtocols = value;
  }

  public void setDynamicIpBlocking(boolean value)
  {
    this.dynamicIpBlocking = value;
  }
}
