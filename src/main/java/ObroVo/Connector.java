package ObroVo;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The connection that PoolManager makes for a host from a connection string: the
 * CoreConnection of the driver. Its settings are those that connect merged (defaults, the
 * caller's properties and the connection string), kept under keys in lower case without spaces
 * or underscores (except "_persist_" keys, whose values are the cookies that persist across
 * connections). The options of the provider are those of DynamicsCrmRegistry.settings. Metadata,
 * transactions and pings go to the provider pipeline that DynamicsCrmRegistry.buildPipeline
 * joins, built by connect; statements are made by StatementCreator. The log is the Logfile, at
 * the Verbosity level. For connect the connector also tells how to log the properties: the names
 * listed in HideProperties stay out of the log, and in Other the values of secret properties are
 * masked.
 */
public class Connector extends CoreConnection implements Endpoints, RequestFactory, TimeoutSettings
{
  private final String host;
  private final Hashtable settings = new Hashtable();
  private final CrmConnectionProperties dateSettings;
  private final SessionStore sessionStore = new SessionStore();
  private final Hashtable<String, ActionTask> store = new Hashtable<String, ActionTask>();
  private final FunctionCatalog functions;
  private GeneratedKeyInfo generatedKeyInfo;
  private MetadataConnection chain;
  private AbstractMetadataProvider metadata;
  private ViewListLoader views;
  private ValueResolver resolver;
  /** The local views of the connection (CREATE LOCAL VIEW) by lower-case name: their queries. */
  final Hashtable<String, QueryExpressionNode> localViews = new Hashtable<String, QueryExpressionNode>();
  private ExpressionContext responseReader;
  private FileLogger logger;
  private boolean connected;
  private boolean autoCommit = true;
  private String catalog;
  private String schema;

  public Connector(String host, Hashtable settings) throws Exception
  {
    this.host = host;
    for (Enumeration en = settings.keys(); en.hasMoreElements(); )
    {
      String name = (String) en.nextElement();
      this.settings.put(key(name), settings.get(name));
    }
    // The Name=Value entries of Other add to the settings; a setting given by name wins.
    Hashtable other = ConnectionHelper.parseSettings(StringUtils.defaultIfNull(getSetting("Other"), ""));
    for (Enumeration en = other.keys(); en.hasMoreElements(); )
    {
      String name = (String) en.nextElement();
      if (!this.settings.containsKey(key(name)))
        this.settings.put(key(name), ((String) other.get(name)).trim());
    }
    this.dateSettings = new CrmConnectionProperties(this.settings, this);
    this.functions = new FunctionCatalog(this, getDialect());
    this.functions.loadDefaults();
  }

  // Settings are kept as connect keeps its keys: lower case, no spaces, no underscores.
  private static String key(String name)
  {
    String key = name.replace(" ", "").toLowerCase();
    return key.startsWith("_persist_") ? key : key.replace("_", "");
  }

  /** The settings that the connection was made with. */
  public Map getConnectionSettings()
  {
    return this.settings;
  }

  @Override
  public String getSetting(String name)
  {
    Object value = name == null ? null : this.settings.get(key(name));
    return value instanceof String ? (String) value : null;
  }

  @Override
  public void setSetting(String name, String value)
  {
    if (value == null)
      this.settings.remove(key(name));
    else
      this.settings.put(key(name), value);
  }

  @Override
  public ConnectionProperties2 getProperties()
  {
    ConnectionProperties2 properties = new ConnectionProperties2();
    for (Enumeration en = this.settings.keys(); en.hasMoreElements(); )
    {
      String name = (String) en.nextElement();
      if (this.settings.get(name) instanceof String)
        properties.set(name, (String) this.settings.get(name));
    }
    return properties;
  }

  @Override
  public String getUser()
  {
    return getSetting("User");
  }

  @Override
  public String getUserName()
  {
    return getUser();
  }

  @Override
  public String getPassword()
  {
    return getSetting("Password");
  }

  @Override
  public String getCookie(String name)
  {
    return getSetting(name);
  }

  @Override
  public List<String> getCookieNames()
  {
    List<String> names = new ArrayList<String>();
    for (Enumeration en = this.settings.keys(); en.hasMoreElements(); )
    {
      String name = (String) en.nextElement();
      if (name.startsWith("_persist_"))
        names.add(name);
    }
    return names;
  }

  /** Where schema files are kept: the Location setting, else the default of the Location property. */
  @Override
  public String getDefaultLocation()
  {
    return StringUtils.defaultIfEmpty(getSetting("Location"), ProductInfo.getValue("DefaultLocation"));
  }

  @Override
  public String getPoolKey()
  {
    StringBuilder sb = new StringBuilder();
    for (String name : DynamicsCrmRegistry.settings.getStringArray(ProviderOption.KeyProperties, new String[0]))
      sb.append(name).append('=').append(StringUtils.defaultIfNull(getSetting(name), "")).append(';');
    return sb.toString();
  }

  // ---- options of the provider ----

  @Override
  public Object execute(ProviderOption option)
  {
    return DynamicsCrmRegistry.settings.get(option);
  }

  @Override
  public Object getValue(ProviderOption option)
  {
    return execute(option);
  }

  @Override
  public NormalizerOptions getNormalizerOptions()
  {
    Object options = execute(ProviderOption.NormalizationOptions);
    return NormalizerOptions.create(options instanceof String[] ? (String[]) options : NormalizerOptions.DEFAULT);
  }

  /**
   * Whether the provider allows an operation to restricted callers: the ProviderPermissions
   * setting holds the allowed operations as bits; without it every operation is allowed.
   */
  @Override
  public boolean supports(int capability)
  {
    String permissions = getSetting("ProviderPermissions");
    if (StringUtils.isNullOrEmpty(permissions))
      return true;
    return (StringUtils.toInt(permissions.trim(), 0) & capability) == capability;
  }

  /** A feature is switched on by a setting of its name (given in Other, for example). */
  @Override
  public boolean isFeatureEnabled(String feature)
  {
    return getBoolean(feature, false);
  }

  /** The driver answers no query on a fast path; every query goes through the pipeline. */
  @Override
  public boolean isFastPathEnabled()
  {
    return false;
  }

  @Override
  public boolean isKeepAlive()
  {
    return getBoolean("UseHTTPKeepAlive", true);
  }

  @Override
  public boolean isRetryOnCommonError()
  {
    return getBoolean("RetryOnCommonError", true);
  }

  @Override
  public boolean isLenientQueryMode()
  {
    return getBoolean("EnableLooseCriteriaEvaluation", false);
  }

  // The driver has no setting that turns off the query check, analyzes statements without running
  // them or prepares every statement ahead: these modes are off.
  @Override
  public boolean isQueryCheckDisabled()
  {
    return false;
  }

  @Override
  public boolean isAnalyzeOnly()
  {
    return false;
  }

  @Override
  public boolean isPrepareAlways()
  {
    return false;
  }

  @Override
  public int getAttempts()
  {
    return getInt("RetryCount", 1);
  }

  @Override
  public String getProviderName()
  {
    return ProductInfo.getValue("Datasource");
  }

  @Override
  public String getProviderVersion()
  {
    return ProductInfo.getValue("Version");
  }

  // ---- the pipeline and the connection state ----

  /** The provider pipeline that statements and metadata calls of this connection run through. */
  @Override
  public synchronized MetadataConnection getConnectionChain()
  {
    if (this.chain == null)
      this.chain = DynamicsCrmRegistry.buildPipeline(this, TypeTag.ALTERNATE);
    return this.chain;
  }

  @Override
  public MetadataConnection getSettings()
  {
    return getConnectionChain();
  }

  @Override
  public MetadataConnection getCredentials()
  {
    return getConnectionChain();
  }

  @Override
  public Endpoints getEndpoints()
  {
    return this;
  }

  @Override
  public RequestFactory getRequestFactory()
  {
    return this;
  }

  @Override
  public TimeoutSettings getTimeouts()
  {
    return this;
  }

  /** Opens the connection: joins the pipeline and, with ConnectOnOpen, reaches the service at once. */
  @Override
  public synchronized void connect() throws Exception
  {
    if (this.connected)
      return;
    MetadataConnection pipeline = getConnectionChain();
    pipeline.setTimeout(getTimeout());
    if (getBoolean("ConnectOnOpen", false) && !pipeline.isConnected())
      throw Messages.create("Connection", "The connection to the service could not be opened.");
    this.connected = true;
    logEvent(2, LogCategory.CONNECTION, "Connection opened to {0}", StringUtils.defaultIfNull(getSetting("URL"), ""));
  }

  @Override
  public synchronized void close() throws Exception
  {
    boolean open = this.connected || this.chain != null;
    this.connected = false;
    if (!open)
      return;
    try
    {
      if (this.chain != null)
        this.chain.close();
    }
    finally
    {
      this.chain = null;
      logEvent(2, LogCategory.CONNECTION, "Connection closed.");
      if (this.logger != null)
        this.logger.close();
    }
  }

  /**
   * Marks the connection closed but leaves its pipeline open, so that the pool can hand it out
   * again; false when it was not open.
   */
  synchronized boolean detach()
  {
    if (!this.connected)
      return false;
    this.connected = false;
    return true;
  }

  @Override
  public boolean isConnected()
  {
    return this.connected;
  }

  @Override
  public void ping() throws Exception
  {
    if (!getConnectionChain().isConnected())
      throw Messages.create("Connection", "The service cannot be reached.");
  }

  @Override
  public MessageProcessor openConnection() throws Exception
  {
    MetadataConnection pipeline = getConnectionChain();
    if (pipeline instanceof MessageProcessor)
      return (MessageProcessor) pipeline;
    return new SqlMetadataDriver(this);
  }

  @Override
  public DatabaseConnection readHeader(boolean create) throws Exception
  {
    MetadataConnection pipeline = getConnectionChain();
    if (pipeline instanceof DatabaseConnection)
      return (DatabaseConnection) pipeline;
    throw Messages.create("Connection", "The connection has no database header.");
  }

  @Override
  public String getCatalog()
  {
    if (this.catalog == null)
    {
      List<String> names = getCatalogNames();
      this.catalog = names.isEmpty() ? null : names.get(0);
    }
    return this.catalog;
  }

  @Override
  public void setCatalog(String catalog) throws Exception
  {
    this.catalog = catalog;
  }

  @Override
  public String getSchema()
  {
    if (this.schema == null)
    {
      try
      {
        StringRecord[] schemas = getSchemas(getCatalog());
        this.schema = schemas == null || schemas.length == 0 ? null : schemas[0].getName();
      }
      catch (Exception e)
      {
        logEvent(1, LogCategory.ERROR, "Listing the schemas failed: {0}", e.getMessage());
      }
    }
    return this.schema;
  }

  @Override
  public boolean getAutoCommit()
  {
    return this.autoCommit;
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws Exception
  {
    getConnectionChain().setAutoCommit(autoCommit);
    this.autoCommit = autoCommit;
  }

  @Override
  public void setTransactionIsolation(int level) throws Exception
  {
    if (level != -1 && !supportsTransactions())
      throw Messages.create("Connection", "Transactions are not supported.");
  }

  private boolean supportsTransactions()
  {
    Object value = execute(ProviderOption.SupportTransaction);
    return value instanceof Boolean && ((Boolean) value).booleanValue();
  }

  @Override
  public void commit() throws Exception
  {
    getConnectionChain().commit();
  }

  @Override
  public void rollback() throws Exception
  {
    getConnectionChain().rollback();
  }

  @Override
  public void releaseResults() throws Exception
  {
    if (this.chain != null)
      this.chain.flush();
  }

  /** Logs the state that an interactive step (such as an OAuth sign-in) reported. */
  @Override
  public void setState(String id, int state)
  {
    logEvent(3, LogCategory.CONNECTION, "State of {0}: {1}", id, state);
  }

  @Override
  public void reportError(Exception error, int status)
  {
    logEvent(1, LogCategory.ERROR, "Error (status {0}): {1}", status, ExceptionUtil.getMessage(error));
  }

  @Override
  public void addMessage(String message, int level)
  {
    logEvent(level, level <= 1 ? LogCategory.ERROR : LogCategory.WARNING, message);
  }

  // ---- metadata, from the pipeline ----

  /** The metadata provider: with CacheMetadata it keeps what the pipeline reads in the schema cache. */
  private synchronized AbstractMetadataProvider metadata() throws Exception
  {
    if (this.metadata == null)
    {
      this.metadata = new MetadataFactory().create(this);
      this.metadata.initialize();
    }
    return this.metadata;
  }

  @Override
  public TableInfo[] getTableInfos(String catalog, String schema, String table, String[] types, MetadataOptions options) throws Exception
  {
    return metadata().getViews(catalog, schema, table, types);
  }

  @Override
  public ColumnMetadata[] getColumns(String catalog, String schema, String table, MetadataOptions options) throws Exception
  {
    return metadata().getColumns(catalog, schema, table);
  }

  @Override
  public CatalogInfo[] getCatalogs() throws Exception
  {
    return getConnectionChain().getCatalogs();
  }

  @Override
  public StringRecord[] getSchemas(String catalog) throws Exception
  {
    return getConnectionChain().getSchemas(catalog);
  }

  @Override
  public ConnectionSettings4[] getProcedures(String catalog, String schema, String procedure) throws Exception
  {
    return metadata().getKeys(catalog, schema, procedure);
  }

  @Override
  public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception
  {
    return metadata().getIndexes(catalog, schema, procedure);
  }

  @Override
  public ColumnInfo3[] getPrimaryKeys(String catalog, String schema, String table) throws Exception
  {
    return getConnectionChain().getPrimaryKeys(catalog, schema, table);
  }

  @Override
  public IndexColumn[] getForeignKeys(String catalog, String schema, String table) throws Exception
  {
    return getConnectionChain().getForeignKeys(catalog, schema, table, 0);
  }

  @Override
  public IndexInfo[] getIndexInfo(String catalog, String schema, String table, IndexQueryOptions options) throws Exception
  {
    return metadata().getProcedures(catalog, schema, table);
  }

  /** The source keeps no privileges of its own, so none are reported. */
  @Override
  public ColumnPrivilege[] lookupPrivileges(String catalog, String table, String column, boolean grantable) throws Exception
  {
    return new ColumnPrivilege[0];
  }

  /** The parameters of the stored procedure that a call names. */
  @Override
  public CallableInfo describeParameters(String catalog, String schema, String query) throws Exception
  {
    String procedure = QueryExpression.parseProcedureCall(query, getResolver()).getTableName();
    return new CallableInfo(getProcedureColumns(catalog, schema, procedure));
  }

  @Override
  public NameListProvider getNameLists()
  {
    TableTypeProvider types = new TableTypeProvider();
    types.setMetadataSource(this);
    return types;
  }

  @Override
  public TableInfo[] listColumns(String catalog, String schema, String table) throws Exception
  {
    return getTableInfos(catalog, schema, table, getNameLists().getValueNames(), new MetadataOptions());
  }

  @Override
  public TableInfo[] listIndexes(String catalog, String schema, String table) throws Exception
  {
    return getTableInfos(catalog, schema, table, getNameLists().getKeys(), new MetadataOptions());
  }

  /** The names of the connection's settings (the callers look for the IntConfig ones among them). */
  @Override
  public List<String> listTableNames()
  {
    List<String> names = new ArrayList<String>();
    for (Enumeration en = this.settings.keys(); en.hasMoreElements(); )
      names.add((String)en.nextElement());
    return names;
  }

  @Override
  public MetadataRecordSet retrieveEntity(String catalog, String schema, String table) throws ConnectorException2
  {
    try
    {
      return new MetadataRecordSet(getTableInfos(catalog, schema, table, null, new MetadataOptions()));
    }
    catch (ConnectorException2 e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new ConnectorException2("Metadata", ExceptionUtil.getMessage(e), e);
    }
  }

  @Override
  public MetadataRecordSet getViews(String catalog, String schema, String table, boolean withTables) throws ConnectorException2
  {
    try
    {
      return new MetadataRecordSet(withTables ? getTableInfos(catalog, schema, table, null, new MetadataOptions()) : listColumns(catalog, schema, table));
    }
    catch (ConnectorException2 e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new ConnectorException2("Metadata", ExceptionUtil.getMessage(e), e);
    }
  }

  @Override
  public MetadataRecordSet getSavedQueries(String catalog, String schema, String table) throws ConnectorException2
  {
    return getViews(catalog, schema, table, false);
  }

  @Override
  public ColumnFilter getColumnFilter(String catalog, String schema, String table) throws ConnectorException2
  {
    return retrieveColumnSet(catalog, schema, table, false);
  }

  /** The columns of a table; with refresh, the metadata the pipeline holds is read again first. */
  @Override
  public ColumnFilter retrieveColumnSet(String catalog, String schema, String table, boolean refresh) throws ConnectorException2
  {
    try
    {
      if (refresh)
        getConnectionChain().reset();
      return new ColumnFilter(getColumns(catalog, schema, table));
    }
    catch (ConnectorException2 e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new ConnectorException2("Metadata", ExceptionUtil.getMessage(e), e);
    }
  }

  @Override
  public Hashtable<String, ColumnFilter> loadTableMetadata(QueryExpressionNode query) throws ConnectorException2
  {
    return loadColumns(query);
  }

  @Override
  public Hashtable<String, ColumnFilter> loadTable(JoinQueryExpression query) throws Exception
  {
    return loadColumns(query);
  }

  // The columns of every table of a statement, by table name in lower case.
  private Hashtable<String, ColumnFilter> loadColumns(JoinQueryExpression query) throws ConnectorException2
  {
    Hashtable<String, ColumnFilter> tables = new Hashtable<String, ColumnFilter>();
    List found = new ArrayList();
    TableUtil.collectTables(query, found);
    for (Object item : found)
    {
      TableName table = (TableName) item;
      tables.put(table.getName().toLowerCase(), retrieveColumnSet(table.getCatalog(), table.getSchema(), table.getName(), false));
    }
    return tables;
  }

  /** The pipeline holds no relationship metadata, so a schema gets none. */
  @Override
  public String getJoinAttributes(QueryExpression2 query) throws ConnectorException2
  {
    return null;
  }

  @Override
  public void reloadMetadata() throws ConnectorException2
  {
    try
    {
      getConnectionChain().reset();
      metadata().reset();
    }
    catch (Exception e)
    {
      throw new ConnectorException2("Metadata", ExceptionUtil.getMessage(e), e);
    }
  }

  // ---- statements, functions and helpers ----

  @Override
  public ColumnDescriptorFactory getStatementFactory()
  {
    return new StatementCreator();
  }

  @Override
  public BatchUpdateHandler createBatchHandler(JoinQueryExpression query) throws Exception
  {
    return new BatchUpdateHandlerImpl(this);
  }

  /** What the last insert of the connection generated (the Id of the created record); null before one. */
  @Override
  public GeneratedKeyInfo getGeneratedKeyInfo()
  {
    return this.generatedKeyInfo;
  }

  @Override
  public void setGeneratedKeyInfo(GeneratedKeyInfo info)
  {
    this.generatedKeyInfo = info;
  }

  @Override
  public synchronized ValueResolver getResolver()
  {
    if (this.resolver == null)
      this.resolver = new CustomCompareValueResolver()
      {
        // a local view, or a user-defined view, is read as a derived table of its query, named as the view
        @Override
        public TableName adjustTableName(ExpressionTokenizer tokenizer, TableName table) throws Exception
        {
          QueryExpressionNode local = table.isTable() && table.getName() != null ? localViews.get(table.getName().toLowerCase()) : null;
          if (local != null)
            return new TableName((QueryExpressionNode) local.clone(), table.getAliasOrName());
          ViewListLoader views = table.getSubquery() == null ? getUserViews() : null;
          for (int i = 0; views != null && i < views.viewNames.length; i++)
          {
            if (views.viewNames[i].equalsIgnoreCase(table.getName())
                && (StringUtils.isNullOrEmpty(table.getSchema()) || table.getSchema().equalsIgnoreCase(getUserViewsSchema())))
            {
              QueryExpression query = QueryExpression.parse(views.viewDefinitions[i]);
              if (query.getParseError() != null)
                throw query.getParseError();
              return new TableName(query.getSelect(), StringUtils.defaultIfEmpty(table.getAlias(), table.getName()));
            }
          }
          return table;
        }
      };
    return this.resolver;
  }

  /** The views of the UserDefinedViews file, read once. */
  @Override
  public synchronized ViewListLoader getUserViews() throws Exception
  {
    String file = getSetting("UserDefinedViews");
    if (this.views == null && !StringUtils.isNullOrEmpty(file))
    {
      this.views = new ViewListLoader(this, new UserDefinedViewReader(file, getConnection()));
      this.views.loadViews();
    }
    return this.views;
  }

  @Override
  public FunctionRegistry getDialect()
  {
    return FunctionRegistry.DEFAULT;
  }

  @Override
  public void register(FunctionDescriptor descriptor)
  {
    try
    {
      this.functions.register(descriptor);
    }
    catch (Exception e)
    {
      logEvent(1, LogCategory.FUNCTION, "Registering the function {0} failed: {1}", descriptor.getName(), e.getMessage());
    }
  }

  @Override
  public QueryHandler prepare(JoinQueryExpression query)
  {
    return query == null ? this.functions : this.functions.forQuery(query);
  }

  @Override
  public synchronized ExpressionContext getResponseReader()
  {
    if (this.responseReader == null)
      this.responseReader = new ConfiguredExpressionContext(this, null, null);
    return this.responseReader;
  }

  @Override
  public DateFormatOptions getPrimaryEndpoint()
  {
    return this.dateSettings.getPrimaryEndpoint();
  }

  @Override
  public DateFormatOptions getSecondaryEndpoint()
  {
    return this.dateSettings.getSecondaryEndpoint();
  }

  /** The formats that statement parameters with dates are written in: those the settings give. */
  @Override
  public ParameterValues getConnectionPool()
  {
    return new ParameterValues(java.util.Locale.getDefault(), getSetting("DateTimeStringFormat"), getSetting("DateStringFormat"), getSetting("TimeStringFormat"));
  }

  @Override
  public Object getService(Class type)
  {
    if (type == NameListProvider.class)
      return getNameLists();
    return null;
  }

  @Override
  public FieldResolver getFieldResolver()
  {
    return null;
  }

  @Override
  public RowSizer getRowSizer()
  {
    return new RowSizer();
  }

  @Override
  public SessionStore getSessionStore()
  {
    return this.sessionStore;
  }

  @Override
  public KeyedStore getStore()
  {
    return new KeyedStore()
    {
      public void put(String key, ActionTask value)
      {
        Connector.this.store.put(key, value);
      }

      public ActionTask get(String key)
      {
        return Connector.this.store.get(key);
      }

      public void clear()
      {
        Connector.this.store.clear();
      }
    };
  }

  @Override
  public CompileOperation getCompileOperation()
  {
    return new CompileOperation(this);
  }

  /** The host that made the connection ("JDBC Driver", ...), which its log entries carry. */
  @Override
  public String getLogContext()
  {
    return this.host;
  }

  // ---- logging ----

  @Override
  public synchronized ConnectionLogger getConnection()
  {
    if (this.logger == null && !StringUtils.isNullOrEmpty(getSetting("Logfile")))
      this.logger = new FileLogger(StringUtils.resolvePath(getSetting("Logfile")), getLogLevel(), StringUtils.defaultIfNull(getSetting("LogModules"), ""),
          FileLogger.parseSize(getSetting("MaxLogFileSize")), getInt("MaxLogFileCount", -1));
    return this.logger;
  }

  /** The log of the connection, or null when no Logfile is set. */
  public ConnectionLogger getLogger()
  {
    return getConnection();
  }

  @Override
  public void logEvent(int level, LogCategory category, String message, Object... args)
  {
    ConnectionLogger log = getConnection();
    if (log != null)
      log.logFormatted(level, category, message, args);
  }

  /** Writes a message with {0}-style arguments to the connection's log, if it has one. */
  public void log(int level, LogCategory category, String format, Object[] args)
  {
    logEvent(level, category, format, args);
  }

  /** A property that the HideProperties setting (a comma-separated list of names) keeps out of the log. */
  public boolean isHiddenProperty(String name)
  {
    String hidden = getSetting("HideProperties");
    if (name == null || hidden == null)
      return false;
    for (String item : hidden.split(","))
    {
      if (key(item.trim()).equals(key(name)))
        return true;
    }
    return false;
  }

  /**
   * The Other property for the log: its Name=Value entries, with the values of the properties
   * that the log masks (ProductInfo.getLogOptions) replaced by asterisks.
   */
  public String formatOther(String other) throws Exception
  {
    if (StringUtils.isNullOrEmpty(other))
      return other;
    Hashtable entries = ConnectionHelper.parseSettings(other);
    StringBuilder sb = new StringBuilder();
    for (Enumeration en = entries.keys(); en.hasMoreElements(); )
    {
      String name = (String) en.nextElement();
      if (sb.length() > 0)
        sb.append(';');
      sb.append(name).append('=').append(StringUtils.formatLogValue(key(name), (String) entries.get(name), ProductInfo.getLogOptions()));
    }
    return sb.toString();
  }

  /**
   * Appends the entries of the connection's log to a file, one line each: the time, the level,
   * the category and the message. Entries above the Verbosity level are left out, and those of
   * modules that LogModules leaves out ("Connection;HTTP" names the only ones, "-HTTP;-SSL" the ones
   * left out). A file that would grow beyond MaxLogFileSize moves to path.1 (older ones one number up)
   * and a new one starts; MaxLogFileCount, when above 0, caps the number of files.
   */
  static class FileLogger implements ConnectionLogger
  {
    private final String path;
    private final int verbosity;
    private final String modules;
    private final long maxSize;
    private final int maxCount;
    private Writer out;

    FileLogger(String path, int verbosity, String modules, long maxSize, int maxCount)
    {
      this.path = path;
      this.verbosity = verbosity;
      this.modules = modules;
      this.maxSize = maxSize;
      this.maxCount = maxCount;
    }

    /** A size such as "100MB", "10 KB" or "2048" in bytes; -1 when there is none. */
    static long parseSize(String text)
    {
      java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\s*(\\d+)\\s*([KMG]?)B?\\s*").matcher(text == null ? "" : text);
      return m.matches() ? Long.parseLong(m.group(1)) << (10 * "BKMG".indexOf(m.group(2).isEmpty() ? "B" : m.group(2).toUpperCase())) : -1;
    }

    public boolean isEnabled(int level, SqlFragment fragment)
    {
      return level <= this.verbosity && isModuleEnabled(fragment == null ? null : fragment.getName());
    }

    /** Whether LogModules lets the lines of a module in; a line of no known module always goes in. */
    private boolean isModuleEnabled(String module)
    {
      boolean named = false, listed = false;
      for (String item : this.modules.split("[;,]"))
      {
        item = item.trim();
        if (item.startsWith("-") && item.substring(1).trim().equalsIgnoreCase(module))
          return false;
        if (item.length() > 0 && !item.startsWith("-"))
        {
          listed = true;
          named |= item.equalsIgnoreCase(module);
        }
      }
      return module == null || named || !listed;
    }

    /** The module of a message written as "[Module] text" (e.g. the HTTP lines), else null. */
    private static String moduleOf(String message)
    {
      return message != null && message.startsWith("[") && message.indexOf(']') > 1 ? message.substring(1, message.indexOf(']')) : null;
    }

    public void logFormatted(int level, SqlFragment fragment, String format, Object... args)
    {
      if (isEnabled(level, fragment))
        write(level, fragment, args == null || args.length == 0 ? format : LogMessages.format(format, args), null);
    }

    public void logThrowable(int level, SqlFragment fragment, Throwable throwable)
    {
      if (isEnabled(level, fragment))
        write(level, fragment, ExceptionUtil.getMessage(throwable), null);
    }

    public void logMessage(int level, String message, String detail)
    {
      if (isEnabled(level, null) && isModuleEnabled(moduleOf(message)))
        write(level, null, message, detail);
    }

    public void logMessageWithThrowable(int level, String message, Throwable throwable)
    {
      if (isEnabled(level, null) && isModuleEnabled(moduleOf(message)))
        write(level, null, message, throwable == null ? null : ExceptionUtil.getMessage(throwable));
    }

    private synchronized void write(int level, SqlFragment fragment, String message, String detail)
    {
      StringBuilder line = new StringBuilder();
      line.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date())).append('\t').append(level).append('\t');
      if (fragment != null)
        fragment.appendTo(line);
      line.append('\t').append(message);
      if (detail != null)
        line.append(' ').append(detail);
      line.append(System.lineSeparator());
      try
      {
        rotate(line.toString().getBytes(StandardCharsets.UTF_8).length);
        if (this.out == null)
          this.out = new OutputStreamWriter(new FileOutputStream(this.path, true), StandardCharsets.UTF_8);
        this.out.write(line.toString());
        this.out.flush();
      }
      catch (java.io.IOException e)
      {
        // A log that cannot be written does not stop the connection.
        this.out = null;
      }
    }

    /** Starts a new file when the line would take the file beyond MaxLogFileSize. */
    private void rotate(int length)
    {
      java.io.File file = new java.io.File(this.path);
      if (this.maxSize <= 0 || file.length() == 0 || file.length() + length <= this.maxSize)
        return;
      close();
      int slots = this.maxCount > 0 ? this.maxCount - 1 : Integer.MAX_VALUE;
      int last = 1;
      while (last < slots && new java.io.File(this.path + "." + last).exists())
        last++;
      if (slots == 0)
        file.delete();
      for (int i = slots == 0 ? 0 : last; i >= 1; i--)
      {
        java.io.File older = new java.io.File(this.path + "." + i);
        older.delete();
        new java.io.File(i == 1 ? this.path : this.path + "." + (i - 1)).renameTo(older);
      }
    }

    synchronized void close()
    {
      try
      {
        if (this.out != null)
          this.out.close();
      }
      catch (java.io.IOException e)
      {
        // The log is closed with the connection; a failure to close it changes nothing.
      }
      this.out = null;
    }
  }
}
