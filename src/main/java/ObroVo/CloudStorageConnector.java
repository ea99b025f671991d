package ObroVo;

import java.util.Hashtable;

class CloudStorageConnector implements StorageEventListener, SettingsStore {
  /**
   * Shared by all instances in the process and keyed by the full settings URL, so connectors for
   * the same URL see each other's values.
   */
  private static final Hashtable<String, CloudStorageConnector.CachedValue> cache = new Hashtable<String, CloudStorageConnector.CachedValue>();

  /**
   * A web session object.
   */
  protected StorageClient session;

  protected MetadataSource config;

  /**
   * The default is replaced in the constructor by a validator built from the configuration.
   */
  protected SslValidator encoder = DefaultSslValidator.INSTANCE;

  private final CloudStorageConnector.StorageUri location;

  private ConnectionLogger log;

  private String logfile;

  /**
   * Set only after initSession returns, so a failed initialization is attempted again on the next
   * call.
   */
  protected boolean initialized = false;

  /**
   * Creates a new instance of this object.
   *
   * @param config configuration for this instance
   */
  protected CloudStorageConnector(MetadataSource config, String json, String[] prefixes) {
    this.config = config;
    // parse returns null when no prefix from the list appears in the URL.
    this.location = CloudStorageConnector.StorageUri.parse(json, prefixes);

    this.encoder = SslTrustStores.createValidatorFromContext(config);
  }

  private void initSession() throws Exception {
    log = config.getConnection();
    // The session reports its events back to this object.
    session = new StorageClient(this);
    session.setBucket(location.bucket);
    session.setActive(true);

    // Each option below is applied only when the setting is present and non-empty; otherwise the
    // session keeps its own value.
    String firewallServer = config.getSetting("FirewallServer");
    if ((firewallServer != null) && (firewallServer.length() > 0)) {
      session.setFirewallHost(firewallServer);
    }

    String firewallType = config.getSetting("FirewallType");
    // A type of NONE leaves the firewall type unset.
    if ((firewallType != null) && (firewallType.length() > 0) && !firewallType.equals("NONE")) {
      session.setFirewallType(firewallType);
    }

    String firewallUser = config.getSetting("FirewallUser");
    if ((firewallUser != null) && (firewallUser.length() > 0)) {
      session.setFirewallUser(firewallUser);
    }

    String firewallPassword = config.getSetting("FirewallPassword");
    if ((firewallPassword != null) && (firewallPassword.length() > 0)) {
      session.setFirewallPassword(firewallPassword);
    }

    String firewallPort = config.getSetting("FirewallPort");
    if ((firewallPort != null) && (firewallPort.length() > 0)) {
      try {
        session.setFirewallPort(StringUtils.parseInt(firewallPort, 0));
      } catch (ConnectorException2 ex) {
        if (log != null) {
          log.logThrowable(0, LogCategory.GENERAL, ex);
        }
      }
    }

    String proxyAutoDetect = config.getSetting("ProxyAutoDetect");
    if ((proxyAutoDetect != null) && (proxyAutoDetect.length() > 0)) {
      try {
        session.setProxyAutoDetect(StringUtils.parseBoolean(proxyAutoDetect, false));
      } catch (ConnectorException2 ex) {
        if (log != null) {
          log.logThrowable(0, LogCategory.GENERAL, ex);
        }
      }
    }

    String proxyAuthScheme = config.getSetting("ProxyAuthScheme");
    if ((proxyAuthScheme != null) && (proxyAuthScheme.length() > 0)) {
      session.setProxyAuthScheme(proxyAuthScheme);
    }

    String proxySslType = config.getSetting("ProxySSLType");
    if ((proxySslType != null) && (proxySslType.length() > 0)) {
      // AUTO is passed on as AUTOMATIC; any other value is passed as given.
      if (proxySslType.equals("AUTO")) {
        session.setProxySslType("AUTOMATIC");
      } else {
        session.setProxySslType(proxySslType);
      }
    }

    String proxyServer = config.getSetting("ProxyServer");
    if ((proxyServer != null) && (proxyServer.length() > 0)) {
      session.setProxyServer(proxyServer);
    }

    String proxyUser = config.getSetting("ProxyUser");
    if ((proxyUser != null) && (proxyUser.length() > 0)) {
      session.setProxyUser(proxyUser);
    }

    String proxyPassword = config.getSetting("ProxyPassword");
    if ((proxyPassword != null) && (proxyPassword.length() > 0)) {
      session.setProxyPassword(proxyPassword);
    }

    String proxyPort = config.getSetting("ProxyPort");
    if ((proxyPort != null) && (proxyPort.length() > 0)) {
      try {
        session.setProxyPort(StringUtils.parseInt(proxyPort, 0));
      } catch (ConnectorException2 ex) {
        if (log != null) {
          log.logThrowable(0, LogCategory.GENERAL, ex);
        }
      }
    }

    String timeout = config.getSetting("Timeout");
    if ((timeout != null) && (timeout.length() > 0)) {
      try {
        // Timeout is given in seconds and passed on in milliseconds: "30" becomes 30000.
        session.setTimeout(StringUtils.parseInt(timeout, 0) * 1000);
      } catch (ConnectorException2 ex) {
        if (log != null) {
          log.logThrowable(0, LogCategory.GENERAL, ex);
        }
      }
    }

    logfile = config.getSetting("Logfile");

    // Initialize the session with typical default operations.
    applySessionDefaults();

    String region;
    try {
      // If region detection fails, it is retried once with IMDSVersion=1; a second failure
      // propagates out of initSession.
      region = session.detectRegion();
    } catch (Exception ex) {
      session.config("IMDSVersion=1");
      region = session.detectRegion();
    }

    String awsRegion = config.getSetting("AWSRegion");
    // An explicit AWSRegion wins over the detected region, although detection still runs first.
    if ((awsRegion != null) && (awsRegion.length() != 0)) {
      session.setRegion(awsRegion);
    } else {
      session.setRegion(region);
    }

    session.config("SSLIncludeCertChain=true");

    // Security mode 1 is set unless UseManagedSecurityAPI reads as true.
    if (!StringUtils.parseBoolean(session.config("UseManagedSecurityAPI"), false)) {
      session.setSecurityMode(1);
    }
  }

  /**
   * Selects the storage provider and credential defaults of the session.
   * @throws Exception
   */
  protected void applySessionDefaults() throws Exception {
    // Overridable; initSession calls it after the firewall and proxy settings and before region
    // detection.
    session.setServiceProvider("AMAZON_S3");
    session.config("UseEC2RoleCreds=true");
  }

  /**
   * @inheritDoc
   */
  @Override
  public boolean hasKey(String key) throws Exception {
    // Reports every key as present; getString handles missing objects by returning empty text.
    return true;
  }

  /**
   * Finds and decodes a string that holds the settings we want to retrieve.
   * @param key - the folder/json file to find
   */
  @Override
  public String getString(String key) throws Exception {
    CloudStorageConnector.CachedValue cached = null;

    // The lookup key is the full URL and resolvePath ignores its argument, so every key maps to
    // the same object and cache entry.
    String name = location.getRoot(key);
    cached = cache.get(name);

    // Only non-empty cached text is returned directly; an empty entry causes the object to be
    // fetched again.
    if ((cached != null) && cached.hasText()) {
      return cached.text;
    }

    if (!initialized) {
      initSession();
      initialized = true;
    }

    try {
      session.getObject(location.resolvePath(key));
      cached = CloudStorageConnector.CachedValue.of(session.getObjectData());
    } catch (ProviderRuntimeException ex) {
      if (ex.getCode() == 600) {
        // Error 600 yields an empty value.
        cached = CloudStorageConnector.CachedValue.EMPTY;
      } else {
        throw ex;
      }
    } finally {
      // The fetched value, including EMPTY, is cached in the finally block so later reads and the
      // comparison in setString see it.
      if (cached != null) {
        cache.put(name, cached);
      }
    }

    return cached.text;
  }

  /**
   * Returns false when the object now in storage (oldValue) has text and the cache has none for
   * the key, or both have text with different digests. Otherwise it returns true, including when
   * the stored object is empty. E.g. cache digest A and stored digest B give false.
   */
  private boolean isUnchanged(Hashtable<String, CloudStorageConnector.CachedValue> cached, String key, CloudStorageConnector.CachedValue newValue,
      CloudStorageConnector.CachedValue oldValue) {
    CloudStorageConnector.CachedValue cValue = CloudStorageConnector.CachedValue.EMPTY;
    if (cached.containsKey(key)) {
      cValue = cached.get(key);
    }

    boolean changed = false;
    if (oldValue.hasText() && !cValue.hasText()) {
      changed = true;
    } else if (oldValue.hasText() && cValue.hasText() && !oldValue.digest.equals(cValue.digest)) {
      changed = true;
    }
    if (changed) {
      return false;
    }

    return true;
  }

  /**
   * Encodes and writes this object out to an object we can access later.
   * @param key - the folder/json file to write out.
   */
  @Override
  public void setString(String key, String value) throws Exception {
    if (!initialized) {
      initSession();
      initialized = true;
    }

    String name = location.getRoot(key);
    String path = location.resolvePath(key);

    CloudStorageConnector.CachedValue cValue = null;

    try {
      // The current stored object is read first so its digest can be compared with the cached one.
      session.getObject(path);
      cValue = CloudStorageConnector.CachedValue.of(session.getObjectData());
    } catch (ProviderRuntimeException ex) {
      if (ex.getCode() == 600) {
        // Error 600 yields an empty value.
        cValue = CloudStorageConnector.CachedValue.EMPTY;
      } else {
        throw ex;
      }
    }

    CloudStorageConnector.CachedValue newValue = CloudStorageConnector.CachedValue.of(StringUtils.toBytes(value, "utf-8"));
    // The value is written only when storage still matches what this process last cached.
    // Otherwise nothing is written and the cache is refreshed with the stored value, so a change
    // made elsewhere since the last read is kept.
    if (isUnchanged(cache, name, newValue, cValue)) {
      session.setObjectData(StringUtils.toBytes(value, "utf-8"));
      session.putObject(path);
      cache.put(name, newValue);
    } else {
      cache.put(name, cValue);
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public void setInt(String key, int value) throws Exception {
  }

  /**
   * @inheritDoc
   */
  @Override
  public void remove(String key) throws Exception {
  }

  public static boolean isSupportedUrl(String s) {
    return (CloudStorageConnector.StorageUri.isS3Url(s) || CloudStorageConnector.StorageUri.isGsUrl(s));
  }

  @Override
  public void onStatus(String group, String object, String message, String detail) {
  }

  @Override
  public void onTransferEnd(int responseCode) {
  }

  @Override
  public void onError(int responseCode, String action) {
    // Only the action text is logged, at level 0; the response code is not recorded.
    if (log != null) {
      log.logFormatted(0, LogCategory.GENERAL, action);
    }
  }

  @Override
  public void onProgress(int length, int offset, boolean[] bytes) {
  }

  @Override
  public void onHeader(String group, String object) {
  }

  @Override
  public void onLog(int connectionId, String rootObject, String operation) {
    // Only rootObject is logged, at level 5.
    if (log != null) {
      log.logFormatted(5, LogCategory.GENERAL, rootObject);
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public void onMetadata(String name, String value) {
  }

  /**
   * @inheritDoc
   */
  @Override
  public void onObjectInfo(String first, String second, String third, long size, String fourth, String fifth, String sixth, String seventh, String eighth, boolean firstFlag, boolean secondFlag) {
  }

  /**
   * @inheritDoc
   */
  @Override
  public void onPartInfo(int number, String first, String second, long size, String third, String fourth, String fifth) {
  }

  /**
   * @inheritDoc
   */
  @Override
  public void onPrefix(String name, String value) {
  }

  @Override
  public void onTransferStatus(int direction, long first, long second, int percent) {
  }

  /**
   * @inheritDoc
   */
  @Override
  public void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
    // Without a configured validator the certificate is only traced with the current accept[0]
    // value; otherwise the validator gets the log, certificate, session and accept array.
    if (!encoder.isConfigured()) {
      CertificateTrace.trace(log, "*", certificate, accept[0]);
    } else {
      encoder.validate(log, certificate, session, accept);
    }
  }

  @Override
  public void onStatusMessage(String message) {
    if (log != null) {
      log.logFormatted(5, LogCategory.GENERAL, message);
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public void onTransferStart(int direction) {
  }

  @Override
  public void onTransfer(int action, long extended, int error, byte[] sqlInfo) {
  }

  /**
   * Immutable pair of decoded UTF-8 text and the hex MD5 digest of the same bytes; isUnchanged
   * compares entries by digest.
   */
  static class CachedValue {
    public final String digest;

    public final String text;

    public static CachedValue EMPTY = new CachedValue(new byte[0]);

    private CachedValue(byte[] bytes) {
      // Empty content has a null digest; callers check hasText before comparing digests.
      if (bytes.length == 0) {
        this.text = "";
        this.digest = null;
      } else {
        try {
          this.text = StringUtils.fromBytes(bytes, "utf-8");
          this.digest = StringUtils.toHex(ConnectionHelper.computeHash("MD5", bytes));
        } catch (CryptoException2 ex) {
          // Hash failures are rethrown unchecked, so of() never reports a checked exception.
          throw new RuntimeException(StringUtils.describe(ex), ex);
        }
      }
    }

    public static CachedValue of(byte[] bytes) {
      // Null and empty input both yield the shared EMPTY instance.
      if ((bytes == null) || (bytes.length == 0)) {
        return EMPTY;
      }
      return new CachedValue(bytes);
    }

    public boolean hasText() {
      if ((text == null) || (text.length() <= 0)) {
        return false;
      }
      return true;
    }
  }

  public static SettingsStore create(MetadataSource config, String json) throws Exception {
    if (CloudStorageConnector.StorageUri.isGsUrl(json)) {
      return new GcsSettingsStore(config, json);
    }

    return new CloudStorageConnector(config, json, CloudStorageConnector.StorageUri.S3_PREFIXES);
  }

  static class StorageUri {
    public static final String[] S3_PREFIXES = new String[] { "s3://" };

    public static final String[] GS_PREFIXES = new String[] { "gs://" };

    public final String bucket;

    private final String path;

    private final String root;

    private StorageUri(String root, String bucket, String path) {
      this.root = root;
      this.bucket = bucket;
      this.path = path;
    }

    public static CloudStorageConnector.StorageUri parse(String url, String[] prefixes) {
      String lower = StringUtils.toLowerCase(url);
      int comp = -1;
      for (int i = 0; i < prefixes.length; i++) {
        comp = lower.indexOf(StringUtils.toLowerCase(prefixes[i]));
        if (comp != -1) {
          comp += prefixes[i].length();
          break;
        }
      }

      if (comp == -1) {
        return null;
      }

      String value = url.substring(comp);
      int slash = value.indexOf('/');
      if (slash == -1) {
        return new CloudStorageConnector.StorageUri(url, value, "");
      }

      return new CloudStorageConnector.StorageUri(url, value.substring(0, slash), value.substring(slash + 1));
    }

    public static boolean isS3Url(String url) {
      if (url == null) {
        return false;
      }
      return startsWithAny(url, S3_PREFIXES);
    }

    public static boolean isGsUrl(String url) {
      if (url == null) {
        return false;
      }
      return startsWithAny(url, GS_PREFIXES);
    }

    private static boolean startsWithAny(String url, String[] prefixes) {
      for (int i = 0; i < prefixes.length; i++) {
        String tmpUrl = StringUtils.toLowerCase(url);
        String tmpPre = StringUtils.toLowerCase(prefixes[i]);
        if (tmpUrl.startsWith(tmpPre) && (tmpUrl.length() > tmpPre.length())) {
          return true;
        }
      }
      return false;
    }

    /**
     * The argument is ignored and the result comes from the parsed path alone. An empty path gives
     * "OAuthSettings.txt", "dir/a.txt" stays "dir/a.txt", and a path ending in a slash such as
     * "dir/" gives "dir/".
     */
    public String resolvePath(String defaultPath) {
      String folder = "";
      String filename = "OAuthSettings.txt";

      if ((path != null) && (path.length() != 0)) {
        int slash = path.lastIndexOf('/');
        if (slash == -1) {
          filename = path;
        } else {
          folder = path.substring(0, slash);
          filename = path.substring(slash + 1);
        }
      }

      if (folder.length() > 0) {
        return folder + "/" + filename;
      }
      return filename;
    }

    /**
     * Ignores the argument and returns the full URL given to parse, which serves as the cache key.
     */
    public String getRoot(String uri) {
      return root;
    }
  }
}
