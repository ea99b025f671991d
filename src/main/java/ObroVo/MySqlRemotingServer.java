/*
 * Configures and runs a MySQL remoting server on top of RemotingServerBase. setOption routes named
 * options to typed setters, to the SettingKeys store or to the base configuration. createSession
 * builds one handler per remote endpoint from those settings. registerProviders fills the registry
 * and makes sure the INFORMATION_SCHEMA and mysql schemas exist in the catalog.
 */
package ObroVo;

/**
 * The MySqlRemotingServer class creates a request handler for each incoming session.
 * All options are set through the setOption method.
 * The stop method can be used to signal and stop the server.
 */
public class MySqlRemotingServer extends RemotingServerBase {
  /**
   * Initializes a new MySQL Remoting server instance.
   */
  public MySqlRemotingServer() {
    super("MySQL");
  }

  /**
   * Stops the server from listening.
   */
  @Override
  public void stop() throws Exception {
    // Once stop has completed, later calls return here without closing or shutting down again.
    if (stopped)
      return;

    // Stop listener.
    if (listener != null) {
      listener.close();
    }

    shutdown(true);

    stopped = true;
  }

  @Override
  public void setOption(String name, Object value) throws Exception {
    // Option names match ignoring case, and typed branches cast value directly, so a value of
    // another type fails with ClassCastException.
    if (StringUtils.equalsIgnoreCase("ListeningPort", name)) {
      setListeningPort((Integer) value);
    }
    else if (StringUtils.equalsIgnoreCase("SSLAuthenticateClients", name)) {
      setSslAuthenticateClients((Boolean) value);
    }
    else if (StringUtils.equalsIgnoreCase("KeepAlive", name)) {
      setKeepAlive((Boolean) value);
    }
    else if (StringUtils.equalsIgnoreCase("KeepAliveTime", name)) {
      setKeepAliveTime((Integer) value);
      // Setting a keep-alive time also turns keep-alive on.
      setKeepAlive(true);
    }
    else if (StringUtils.equalsIgnoreCase("KeepAliveInterval", name)) {
      setKeepAliveInterval((Integer) value);
    }
    else if (StringUtils.equalsIgnoreCase("MaxConnections", name)) {
      setMaxConnections((Integer) value);

      // The limit is also stored in settings as text, so it reaches each session through
      // settings.getAll().
      settings.set(SettingKeys.MAX_CONNECTIONS, value + "");
    }
    else if (StringUtils.equalsIgnoreCase("MaxThreads", name)) {
      setMaxThreads((Integer) value);
    }
    else if (StringUtils.equalsIgnoreCase("SessionTimeout", name)) {
      // Timeouts are parsed from the value's text, with 7200000 as the default here and 10000 for
      // IdleTcpTimeout.
      setSessionTimeout(StringUtils.parseLong(value.toString(), 7200000L));
    }
    else if (StringUtils.equalsIgnoreCase("IdleTcpTimeout", name)) {
      setIdleTcpTimeout(StringUtils.parseLong(value.toString(), 10000L));
    }
    else if (StringUtils.equalsIgnoreCase(name, "max_sessions")) {
      setMaxSessions((Integer) value);

      settings.set(SettingKeys.MAX_SESSIONS, value + "");
    }
    else if (StringUtils.equalsIgnoreCase(name, "max_users")) {
      setMaxUsers((Integer) value);
    }
    else if (StringUtils.equalsIgnoreCase(name, "max_databases")) {
      setMaxDatabases((Integer) value);
    }
    else if (StringUtils.equalsIgnoreCase(name, "allowed_ipaddresses")) {
      setAllowedIpAddresses((String) value);
    }
    else if (StringUtils.equalsIgnoreCase(name, "OutBufferSize")) {
      setOutBufferSize((Integer) value);
    }
    else if (StringUtils.equalsIgnoreCase(name, "SslCipherSuites")) {
      setSslCipherSuites((String) value);
    }
    else if (StringUtils.equalsIgnoreCase(name, "SslProtocols")) {
      setSslProtocols((Integer) value);
    }
    else if (StringUtils.equalsIgnoreCase(name, "DynamicIPBlocking")) {
      setDynamicIpBlocking((Boolean) value);
    }
    else if (settings.contains(name) && value != null) {
      settings.set(name, value + "");
    }
    else {
      super.setConfig(name + "=" + value);
    }
  }

  /**
   * Checks the given license against the implemented features, throwing an exception if isn't valid.
   * @param license
   */
  @Override
  public void checkLicense(String license, String product) throws Exception {
    // Only the five listed license codes pass; any other code, null included, throws with the
    // product name in the message.
    if (!"PRO".equals(license) && !"ENT".equals(license) && !"SRRF".equals(license) && !"1SRV".equals(license) && !"NXRF".equals(license))
      throw new ConnectorException2("checkLicense", TextFormatter.format("The MySQL Remoting feature is only available with a server license of the {0}.", new Object[] {product}));
  }

  /**
   * Creates a MySQL Remoting specific request handler.
   */
  @Override
  protected RequestHandler createSession(String remoteEndPoint) {
    // Each session gets its own handler, sharing this server's config, registry, listener and
    // catalog.
    RemotingRequestHandler session = new SafeRequestHandler(this, remoteEndPoint, config, registry);

    HandlerOptions p = new HandlerOptions();
    // Session caching needs both the setting (default true) and a certificate; anonymous access
    // defaults to false.
    p.allowSessionCache = settings.getBoolean(SettingKeys.ALLOW_SESSION_CACHE, true) && getCertificate() != null;
    p.allowAnonymous = settings.getBoolean(SettingKeys.ALLOW_ANONYMOUS, false);
    p.properties = settings.getAll();
    p.listener = listener;
    p.catalog = catalog;

    session.configure(p);
    return session;
  }

  /**
   * Schemas are added only when the catalog lacks them, so repeated calls do not duplicate them.
   */
  public void registerProviders() {
    registry.register("ProviderBase", new BaseProvider(catalog, config));
    registry.addProvider(new ServerInfoProvider(this));
    registry.addProvider(new VersionProvider(this));
    registry.addProvider(new VariablesProvider(this));
    registry.addProvider(new StatusProvider(this));
    registry.addProvider(new ProcessListProvider(this));

    // Default service elements and definitions.
    if (catalog.find("INFORMATION_SCHEMA") == null) {
      InformationSchemaProvider info = new InformationSchemaProvider();

      try {
        // A table-loading failure is rethrown unchecked because this method declares no
        // exceptions.
        info.setTables(registry.loadTables(info));
      }
      catch (Exception e) {
        throw new RuntimeException(StringUtils.getMessage(e), e);
      }

      catalog.add(info);
    }

    if (catalog.find("mysql") == null) {
      InformationSchemaProvider mysql = new InformationSchemaProvider("mysql");
      // The mysql schema reuses the INFORMATION_SCHEMA tables, which the block above makes sure
      // are in the catalog.
      mysql.setTables(catalog.find("INFORMATION_SCHEMA").getTables());
      catalog.add(mysql);
    }
  }

  /**
   * Ignores every name and value callback from the settings store.
   */
  class NoOpListener implements NameValueCallback {
    private NoOpListener() {
    }

    @Override
    public void accept(String name, String value) {
    }
  }

  private SettingKeys settings = new SettingKeys(new NoOpListener());
}
