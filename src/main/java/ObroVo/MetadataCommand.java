/*
 * Runs metadata queries either through a cached metadata connection or directly through a
 * SqlMetadataDriver. The cached flag chooses the path; initialize turns it off for plain SELECT *
 * queries, after which getMetadata builds the direct driver. A lazily built ConnectionWrapper sits
 * between the command and its CoreConnection. It adds two type helper functions, reports query
 * passthrough and provider-side function resolution as off, and exposes the most recently created
 * metadata connection as its settings.
 */
package ObroVo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class MetadataCommand extends CrmBaseStatement
{
	private MetadataConnection plainMetadata;
	private MetadataConnection cachedMetadata;
	private boolean cached;
	private ConnectionWrapper connectionWrapper;

	/**
	 * The no-argument constructor selects the cached path.
	 */
	public MetadataCommand(boolean caching)
	{
		cached = caching;
	}

	public MetadataCommand()
	{
		this(true);
	}

	@Override
	public ConnectionSession execute() throws Exception
	{
		// executing is cleared in finally, so a failure in validate, prepare or initialize still
		// resets it.
		executing = true;
		try
		{
			validate();
			prepare();
			initialize();
			// This request uses mode 1; createResult later builds another with the current mode
			// and replaces preparedRequest.
			preparedRequest = new ResultBuilder(getWrapper(), new ProtocolRequest(statement, 1));
			return null;
		}
		finally
		{
			executing = false;
		}
	}

	@Override
	public boolean isReadOnly()
	{
		return false;
	}

	@Override
	protected void initialize() throws Exception
	{
		if (cached)
		{
			// tableMap gets a fresh cache before any plan is made.
			tableMap = createCache();
			// A trivial query is planned but not cached. Switching cached off makes later
			// getMetadata calls return the direct driver.
			if (isTrivialQuery(statement.getSelect()))
			{
				setPlan(QueryPlan.create(statement, this));
				cached = false;
			}
			else
			{
				setPlan(QueryPlan.create(statement, this));
				fillCache();
				bindStatement(statement);
			}
		}
		else
		{
			// When the provider supports only one of catalog or schema, the column for the other
			// level is removed from the statement. Multiple catalogs alone drop SchemaName,
			// multiple schemas alone drop CatalogName, and both or neither leave the statement as
			// it is.
			if (connection.getBool(ProviderOption.SupportsOnlyCatalogOrSchema, false))
			{
				boolean isMultiCatalog = connection.getBool(ProviderOption.SupportsMultipleCatalogs, false);
				boolean isMultiSchema = connection.getBool(ProviderOption.SupportsMultipleSchemas, false);
				String[] missingColumns = null;
				if (isMultiCatalog && !isMultiSchema)
				{
					missingColumns = new String[]{"SchemaName"};
				}
				else if (!isMultiCatalog && isMultiSchema)
				{
					missingColumns = new String[]{"CatalogName"};
				}
				if (missingColumns != null && missingColumns.length > 0)
				{
					new ColumnExcluder(missingColumns).apply(statement);
				}
			}
			super.initialize();
		}
	}

	@Override
	protected void validate() throws Exception
	{
		super.validate();
		ExpressionList expressions = TableCollector.collect(statement.getStatement());
		boolean isConnectionProperties = false;
		// Every referenced table name is checked, ignoring case, so one sys_connection_properties
		// or sys_connection_props anywhere in the statement sets the flag.
		for (TableName current : (ExpressionList<TableName>) expressions)
		{
			isConnectionProperties = isConnectionProperties || StringUtils.equalsIgnoreCase("sys_connection_properties", current.getName()) || StringUtils.equalsIgnoreCase("sys_connection_props", current.getName());
		}
		// Such a query is refused only when the statement is restricted and the connection lacks
		// capability 256.
		if (restricted)
		{
			if (!connection.supports(256))
			{
				if (isConnectionProperties)
				{
					throw Messages.create("MetadataQueryStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"SELECT SYS_CONNECTIONPROPS"});
				}
			}
		}
	}

	@Override
	public int getObjectType()
	{
		// For system-table queries, the table name is matched ignoring case. The sqlinfo,
		// information and connection-hierarchy tables give 0, the connection-properties tables
		// give 1, sys_options gives 4 and any other table gives 6. All other statements use the
		// inherited type.
		if (statement.getStatement() instanceof SystemTableQuery)
		{
			int v = 0;
			if (StringUtils.equalsIgnoreCase("sys_sqlinfo", statement.getSelect().getTableName()) || StringUtils.equalsIgnoreCase("sys_information", statement.getSelect().getTableName()) || StringUtils.equalsIgnoreCase("sys_connection_hierarchy", statement.getSelect().getTableName()))
			{
				v = 0;
			}
			else if (StringUtils.equalsIgnoreCase("sys_connection_properties", statement.getSelect().getTableName()) || StringUtils.equalsIgnoreCase("sys_connection_props", statement.getSelect().getTableName()))
			{
				v = 1;
			}
			else if (StringUtils.equalsIgnoreCase("sys_options", statement.getSelect().getTableName()))
			{
				v = 4;
			}
			else
			{
				v = 6;
			}
			return v;
		}
		return super.getObjectType();
	}

	@Override
	protected Hashtable<String, ColumnFilter> buildColumnFilters(String catalog, String schema, String table, ArrayList<ColumnDescriptor> optionalColumnInfo) throws Exception
	{
		// Columns are fetched with a null column pattern. The map holds one filter under the
		// lower-cased table name, so "Accounts" is stored as "accounts"; a null or empty table
		// gives an empty map.
		ColumnMetadata[] columnMetadata = getMetadata().getColumns(catalog, schema, table, (String) null);
		Hashtable<String, ColumnFilter> result = new Hashtable<String, ColumnFilter>();
		if (!StringUtils.isNullOrEmpty(table))
		{
			result.put(table.toLowerCase(), new ColumnFilter(columnMetadata));
		}
		return result;
	}

	@Override
	protected ColumnAlterSpec createResult() throws Exception
	{
		ProtocolRequest request = new ProtocolRequest(statement, mode, null, null);
		preparedRequest = new ResultBuilder(getWrapper(), request);
		return getMetadata().executeQuery(preparedRequest, parameters, maxRows);
	}

	/**
	 * The cached and plain connections are kept separately, and each is created at most once per
	 * command, on first use.
	 */
	private MetadataConnection getMetadata()
	{
		if (cached)
		{
			if (cachedMetadata == null)
				cachedMetadata = createMetadata(true);
			return cachedMetadata;
		}
		else
		{
			if (plainMetadata == null)
				plainMetadata = createMetadata(false);
			return plainMetadata;
		}
	}

	private MetadataConnection createMetadata(boolean caching)
	{
		MetadataConnection meta1;
		ConnectionWrapper wrapper = getWrapper();
		// The cached connection runs an ExecModel over a SqlMetadataDriver. Its commit is
		// attempted once here, and any failure is ignored.
		if (caching)
		{
			ExecModel engine = new ExecModel(wrapper, new SqlMetadataDriver(connection));
			meta1 = new CachedMetadataConnection(wrapper, engine);
			try
			{
				meta1.commit();
			}
			catch (Exception ignored)
			{
			}
		}
		else
			meta1 = new SqlMetadataDriver(connection);
		// Either kind is registered on the shared wrapper, so the wrapper's getSettings returns
		// whichever connection was created last.
		wrapper.setMetadataConnection(meta1);
		return meta1;
	}

	private ConnectionWrapper getWrapper()
	{
		// One wrapper per command, created on first use and shared by every metadata connection
		// and ResultBuilder made here.
		if (connectionWrapper == null)
			connectionWrapper = new ConnectionWrapper(connection);
		return connectionWrapper;
	}

	/**
	 * Trivial means a plain SELECT * from a single source. That requires no WHERE, DISTINCT, GROUP
	 * BY, ORDER BY or limit, a FROM that is its own root, and exactly one select item that is an
	 * all-columns expression. Failing any of these returns false.
	 */
	private static boolean isTrivialQuery(QueryExpressionNode query)
	{
		if (query.getWhere() != null || query.isDistinct() || query.getGroupBy() != null && query.getGroupBy().size() != 0
				|| query.getOrderBy() != null && query.getOrderBy().size() != 0 || query.getFrom() == null
				|| query.getFrom().getRoot() != query.getFrom() || query.getLimitClause() != null
				|| query.getSelectList().size() != 1 || !(query.getSelectList().get(0) instanceof AllColumnsExpression))
		{
			return false;
		}
		return true;
	}

	public class ScaleFunction extends ScalarFunction
	{
		public ScaleFunction()
		{
			super("_EF_GET_SCALE_", Types.INTEGER, 1, 1);
		}

		@Override
		public Object evaluate(SessionHolder session, Object[] args) throws Exception
		{
			validateArguments(args);
			// A null argument gives scale 0; otherwise the argument is read as a type code and
			// that type's default scale is returned.
			if (isNull(args[0]))
				return 0;
			return ColumnTypeMapper.getDefaultScale(converter.toInt(args[0], 0));
		}
	}

	public class DataTypeFunction extends ScalarFunction
	{
		public DataTypeFunction()
		{
			super("_EF_DATA_TYPE_", Types.VARCHAR, 1, 1);
		}

		@Override
		public Object evaluate(SessionHolder session, Object[] args) throws Exception
		{
			validateArguments(args);
			// Maps a JDBC type code to a type name, and a null argument or any unlisted code gives
			// "varchar". Example: 4 (Types.INTEGER) gives "int", Types.DOUBLE gives "real" and
			// Types.TIMESTAMP gives "datetime".
			if (isNull(args[0]))
			{
				return "varchar";
			}
			String sqlType = "";
			int type = converter.toInt(args[0], Types.VARCHAR);
			switch (type)
			{
				case ColumnTypeMapper.UUID:
					sqlType = "uuid";
					break;
				case Types.BINARY:
					sqlType = "binary";
					break;
				case Types.VARCHAR:
					sqlType = "varchar";
					break;
				case Types.TIMESTAMP:
					sqlType = "datetime";
					break;
				case Types.DATE:
					sqlType = "date";
					break;
				case Types.TIME:
					sqlType = "time";
					break;
				case Types.BIGINT:
					sqlType = "bigint";
					break;
				case Types.INTEGER:
					sqlType = "int";
					break;
				case Types.SMALLINT:
					sqlType = "smallint";
					break;
				case Types.TINYINT:
					sqlType = "tinyint";
					break;
				case Types.DECIMAL:
					sqlType = "decimal";
					break;
				case Types.FLOAT:
					sqlType = "float";
					break;
				case Types.DOUBLE:
					sqlType = "real";
					break;
				case Types.BOOLEAN:
					sqlType = "bool";
					break;
				default:
					sqlType = "varchar";
					break;
			}
			return sqlType;
		}
	}

	class ConnectionWrapper implements ClientConfig
	{
		private CoreConnection connection;
		private FunctionCatalog functionRegistry;
		private MetadataConnection metadataConnection;
		private ExpressionContext expressionContext;

		public ConnectionWrapper(CoreConnection connection)
		{
			this.connection = connection;
			// The registry starts from the dialect's defaults before the two helper functions are
			// added. A failure registering them is ignored.
			functionRegistry = new FunctionCatalog(this, connection.getDialect());
			functionRegistry.loadDefaults();
			try
			{
				functionRegistry.register(new DataTypeFunction());
				functionRegistry.register(new ScaleFunction());
			}
			catch (Exception ignored)
			{
			}
		}

		@Override
		public MetadataConnection getSettings()
		{
			// Returns the connection set by setMetadataConnection, falling back to the
			// connection's own settings until one is set.
			if (metadataConnection != null)
				return metadataConnection;
			return connection.getSettings();
		}

		@Override
		public MetadataConnection getCredentials()
		{
			return connection.getCredentials();
		}

		@Override
		public Endpoints getEndpoints()
		{
			return connection.getEndpoints();
		}

		@Override
		public DatabaseConnection readHeader(boolean inferSchema) throws Exception
		{
			return connection.readHeader(inferSchema);
		}

		@Override
		public String getUser()
		{
			return connection.getUser();
		}

		@Override
		public String getPassword()
		{
			return connection.getPassword();
		}

		@Override
		public List<String> listTableNames()
		{
			return connection.listTableNames();
		}

		@Override
		public String getSetting(String key)
		{
			// Query passthrough is always reported as off for metadata queries.
			if (StringUtils.equalsIgnoreCase("QueryPassthrough", key))
			{
				return "false";
			}
			return connection.getSetting(key);
		}

		@Override
		public boolean getBoolean(String name, boolean defValue)
		{
			try
			{
				// Reads through getSetting, so QueryPassthrough is false here too. A
				// ConnectorException2 while parsing falls back to defValue.
				return StringUtils.parseBoolean(getSetting(name), defValue);
			}
			catch (ConnectorException2 ignored)
			{
			}

			return defValue;
		}

		@Override
		public int getInt(String name, int defValue)
		{
			return connection.getInt(name, defValue);
		}

		@Override
		public Object getValue(ProviderOption option)
		{
			return execute(option);
		}

		@Override
		public String getString(ProviderOption option, String defaultValue)
		{
			// A String is returned as it is and a String[] is joined with commas. Any other value,
			// null included, gives defaultValue.
			Object val = execute(option);
			if (val instanceof String)
				return (String) val;
			else if (val instanceof String[])
			{
				String[] arr = (String[]) val;
				return StringUtils.join(",", arr, true);
			}
			return defaultValue;
		}

		@Override
		public String[] getStringArray(ProviderOption option, String[] defaultValue)
		{
			Object val = execute(option);
			if (val instanceof String[])
				return (String[]) val;
			return defaultValue;
		}

		@Override
		public boolean getBool(ProviderOption option, boolean defaultValue)
		{
			Object val = execute(option);
			// A value of another type falls back to the default instead of being converted.
			if (val instanceof Boolean)
				return (Boolean) val;
			return defaultValue;
		}

		@Override
		public int getIntValue(ProviderOption option, int defaultValue)
		{
			Object val = execute(option);
			if (val instanceof Integer)
				return (Integer) val;
			return defaultValue;
		}

		@Override
		public String getUserName()
		{
			return connection.getUserName();
		}

		@Override
		public ParameterValues getConnectionPool()
		{
			return null;
		}

		@Override
		public DateFormatOptions getPrimaryEndpoint()
		{
			return connection.getPrimaryEndpoint();
		}

		@Override
		public DateFormatOptions getSecondaryEndpoint()
		{
			return connection.getSecondaryEndpoint();
		}

		@Override
		public void setSetting(String key, String value) throws Exception
		{
			connection.setSetting(key, value);
		}

		@Override
		public TableInfo[] listIndexes(String catalog, String schema, String tableCriteria) throws Exception
		{
			return connection.listIndexes(catalog, schema, tableCriteria);
		}

		@Override
		public TableInfo[] listColumns(String catalog, String schema, String tableCriteria) throws Exception
		{
			return connection.listColumns(catalog, schema, tableCriteria);
		}

		@Override
		public ColumnMetadata[] getColumns(String catalog, String schema, String tableCriteria) throws Exception
		{
			return connection.getColumns(catalog, schema, tableCriteria);
		}

		@Override
		public Object execute(ProviderOption option)
		{
			// getValue and the typed getters all pass through here, so each of them sees
			// SourceResolvesFunctions as "Disable". All other options are forwarded.
			if (option == ProviderOption.SourceResolvesFunctions)
			{
				return "Disable";
			}
			return connection.execute(option);
		}

		@Override
		public ExpressionContext getResponseReader()
		{
			if (expressionContext != null)
			{
				return expressionContext;
			}
			// Built once and reused, with SourceResolvesFunctions also set to "Disable".
			ConfiguredExpressionContext context = new ConfiguredExpressionContext(this, null, null);
			context.setOption(ProviderOption.SourceResolvesFunctions, "Disable");
			expressionContext = context;
			return expressionContext;
		}

		@Override
		public NormalizerOptions getNormalizerOptions()
		{
			return NormalizerOptions.create(NormalizerOptions.STANDARD);
		}

		@Override
		public void register(FunctionDescriptor descriptor)
		{
			connection.register(descriptor);
		}

		@Override
		public QueryHandler prepare(JoinQueryExpression sql)
		{
			// A null query gets the whole function registry; any other query gets the registry's
			// handler for that query.
			if (sql == null)
			{
				return functionRegistry;
			}
			return functionRegistry.forQuery(sql);
		}

		@Override
		public MessageProcessor openConnection() throws Exception
		{
			return connection.openConnection();
		}

		@Override
		public RequestFactory getRequestFactory()
		{
			return connection.getRequestFactory();
		}

		@Override
		public ConnectionLogger getConnection()
		{
			return connection.getConnection();
		}

		@Override
		public Object getService(Class serviceType)
		{
			return connection.getService(serviceType);
		}

		@Override
		public void logEvent(int severity, LogCategory category, String message, Object... args)
		{
			connection.logEvent(severity, category, message, args);
		}

		@Override
		public Hashtable<String, ColumnFilter> loadTable(JoinQueryExpression command) throws Exception
		{
			return connection.loadTable(command);
		}

		@Override
		public TimeoutSettings getTimeouts()
		{
			return connection.getTimeouts();
		}

		@Override
		public int getAttempts()
		{
			return connection.getAttempts();
		}

		@Override
		public CoreConnection getSecurityContext()
		{
			return connection.getSecurityContext();
		}

		void setMetadataConnection(MetadataConnection metadataConnection)
		{
			this.metadataConnection = metadataConnection;
		}

		@Override
		public void setState(String openID, int state)
		{
			connection.setState(openID, state);
		}

		@Override
		public void reportError(Exception ex, int status)
		{
			connection.reportError(ex, status);
		}
	}
}
