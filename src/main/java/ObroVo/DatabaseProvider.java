/*
 * Base for SQL dialect providers. Each append, format and function-registry method forwards to a
 * SqlGenerator that is given this provider. Static factories either return copies of providers
 * registered in SqlGenerator.PROVIDERS or build a DefaultDatabaseProvider around a value resolver.
 * translate combines parsing with formatQuery, and clone relies on copy.
 */
package ObroVo;

public abstract class DatabaseProvider
{
	private ValueResolver connectionInfo;
	/**
	 * Created during field initialisation, before the constructor body runs, and never replaced.
	 */
	private SqlGenerator metadataHelper = new SqlGenerator(this);
	private int settings;

	protected DatabaseProvider(ValueResolver connectionStringValueResolver)
	{
		this.connectionInfo = connectionStringValueResolver;
	}

	/**
	 * Returns "Sqlite" unless a subclass overrides it.
	 */
	public String getProviderName()
	{
		return "Sqlite";
	}

	public static DatabaseProvider createDefault() throws Exception
	{
		return forName("Sqlite");
	}

	/**
	 * The lookup uses the upper-cased name, so "sqlite" and "SQLITE" hit the same entry; a null
	 * name looks up the empty string. A match returns a copy, so the registered instance is not
	 * handed out.
	 */
	public static DatabaseProvider forName(String name) throws Exception
	{
		String providerName = "";
		if (name != null)
			providerName = name.toUpperCase();
		if (SqlGenerator.PROVIDERS.containsKey(providerName))
			return SqlGenerator.PROVIDERS.get(providerName).copy();
		// Unknown names fall back to the default provider.
		return forName("Sqlite");
	}

	/**
	 * A null resolver is replaced by QueryExpression.createDefault() before the
	 * DefaultDatabaseProvider is built.
	 */
	public static DatabaseProvider create(ValueResolver connectionStringValueResolver) throws Exception
	{
		if (null == connectionStringValueResolver)
			connectionStringValueResolver = QueryExpression.createDefault();
		return new DefaultDatabaseProvider(connectionStringValueResolver);
	}

	public void appendConditions(ExpressionList<AbstractTask> conditions)
	{
		metadataHelper.appendConditions(conditions);
	}

	public void appendQuery(JoinQueryExpression whereSql) throws Exception
	{
		metadataHelper.appendQuery(whereSql);
	}

	public void appendCreate(CreateRequest createSql) throws Exception
	{
		metadataHelper.appendCreate(createSql);
	}

	public void appendValue(BinaryValue upsertSql) throws Exception
	{
		metadataHelper.appendValue(upsertSql);
	}

	public void appendSelect(QueryExpressionNode selectSql) throws Exception
	{
		metadataHelper.appendSelect(selectSql);
	}

	public void appendColumnDefinition(ValueExpression columnDefinition, ValueExpression columnName) throws Exception
	{
		metadataHelper.appendColumnDefinition(columnDefinition, columnName);
	}

	public void appendTable(AbstractTask tableName) throws Exception
	{
		metadataHelper.appendTable(tableName);
	}

	public void appendColumns(ExpressionList<ColumnExpression> columns) throws Exception
	{
		metadataHelper.appendColumns(columns);
	}

	public void appendJoins(ExpressionList<ColumnExpression> join) throws Exception
	{
		metadataHelper.appendJoins(join);
	}

	public void appendGrouping(ExpressionList<Column> grouping) throws Exception
	{
		metadataHelper.appendGrouping(grouping);
	}

	public void appendTableName(TableName expression) throws Exception
	{
		metadataHelper.appendTableName(expression);
	}

	public void setFunctionRegistry(FunctionRegistry sourceSchemaFile)
	{
		metadataHelper.setFunctionRegistry(sourceSchemaFile);
	}

	public FunctionRegistry getFunctionRegistry()
	{
		return metadataHelper.getFunctionRegistry();
	}

	public String formatColumns(ExpressionList<ColumnExpression> columns) throws Exception
	{
		return metadataHelper.formatColumns(columns);
	}

	public String formatTable(AbstractTask expression) throws Exception
	{
		return metadataHelper.formatTable(expression);
	}

	/**
	 * formatTable(TableName), formatTableName and formatTableSpec all call the generator's
	 * formatTableName, so they produce the same text.
	 */
	public String formatTable(TableName table) throws Exception
	{
		return metadataHelper.formatTableName(table);
	}

	public String formatExpression(ValueExpression columnName) throws Exception
	{
		return metadataHelper.formatExpression(columnName);
	}

	public String formatTableName(TableName column) throws Exception
	{
		return metadataHelper.formatTableName(column);
	}

	public String formatCreate(CreateRequest create) throws Exception
	{
		return metadataHelper.formatCreate(create);
	}

	public String formatTableSpec(TableName table) throws Exception
	{
		return metadataHelper.formatTableName(table);
	}

	public String formatOrderBy(ExpressionList<OrderItem> expressions) throws Exception
	{
		return metadataHelper.formatOrderBy(expressions);
	}

	public String formatExpressions(ExpressionList<ValueExpression> expressions) throws Exception
	{
		return metadataHelper.formatExpressions(expressions);
	}

	public String toSql() throws Exception
	{
		return metadataHelper.toSql();
	}

	public String formatQuery(JoinQueryExpression query) throws Exception
	{
		return metadataHelper.formatQuery(query);
	}

	/** The SQL text of a query; table names are written in full, with catalog and schema. */
	public String toSql(JoinQueryExpression query) throws Exception
	{
		return formatQuery(query);
	}

	public String[] getKeywords()
	{
		return metadataHelper.getKeywords();
	}

	public ValueResolver getValueResolver()
	{
		return connectionInfo;
	}

	/**
	 * The SQL text parsed and written again by this provider, e.g. in its own dialect.
	 */
	public String translate(String sql) throws Exception
	{
		// A parse error reported by the parsed query is thrown before any formatting is attempted.
		QueryExpression query = QueryExpression.parse(sql);
		if (query.getParseError() != null)
			throw query.getParseError();
		return formatQuery(query.getStatement());
	}

	/**
	 * Sets the options of the provider (ProviderSettings values).
	 */
	public void configure(int settings)
	{
		// The value is stored as given and returned by getSettings; it is not checked here.
		this.settings = settings;
	}

	public int getSettings()
	{
		return settings;
	}

	public abstract DatabaseProvider copy();

	/**
	 * Bypasses Object.clone and returns copy(), so each subclass decides what is duplicated. This
	 * method itself never throws CloneNotSupportedException.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return this.copy();
	}
}
