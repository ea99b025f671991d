package ObroVo;

public abstract class DatabaseProvider
{
	private ValueResolver connectionInfo;
	private SqlGenerator metadataHelper = new SqlGenerator(this);

	protected DatabaseProvider(ValueResolver connectionStringValueResolver)
	{
		this.connectionInfo = connectionStringValueResolver;
	}

	public String getName()
	{
		return "Sqlite";
	}

	public static DatabaseProvider getDefault() throws Exception
	{
		return forName("Sqlite");
	}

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

	public static DatabaseProvider create(ValueResolver connectionStringValueResolver) throws Exception
	{
		if (null == connectionStringValueResolver)
			connectionStringValueResolver = QueryExpression.createDefault();
		return new DefaultDatabaseProvider(connectionStringValueResolver);
	}

	public void appendConditions(ExpressionList<Condition> conditions)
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

	public String formatExpression(ValueExpression columnName) throws Exception
	{
		return metadataHelper.formatExpression(columnName);
	}

	public String formatTableName(TableName column) throws Exception
	{
		return metadataHelper.formatTableName(column);
	}

	public String formatCreate(CreateTableStatement create) throws Exception
	{
		return metadataHelper.formatCreate(create);
	}

	public String formatTableSpec(TableSpec table) throws Exception
	{
		return metadataHelper.formatTableSpec(table);
	}

	public String formatOrderBy(ExpressionList<OrderItem> expressions) throws Exception
	{
		return metadataHelper.formatOrderBy(expressions);
	}

	public String formatExpressions(ExpressionList<ValueExpression> expressions) throws Exception
	{
		return metadataHelper.formatExpressions(expressions);
	}

	public String render() throws Exception
	{
		return metadataHelper.render();
	}

	public String formatQuery(JoinQueryExpression query) throws Exception
	{
		return metadataHelper.formatQuery(query);
	}

	public String[] getKeywords()
	{
		return metadataHelper.getKeywords();
	}

	public ValueResolver getValueResolver()
	{
		return connectionInfo;
	}

	public abstract DatabaseProvider copy();

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return this.copy();
	}
}
