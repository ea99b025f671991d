package ObroVo;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Adapts a QueryContext to QueryEnvironment, reading its parameters, config, request table and
 * session once in the constructor. The session is cast to ClientConfig and supplies two boolean
 * options plus one endpoint reader for each of its primary and secondary endpoints; the row and
 * column sinks are built around this object. getMode can lower a simple-mode request to 0 after
 * inspecting the select, and findParameter resolves names against the stored parameter list.
 */
public class QueryContext2 implements QueryEnvironment {

	private QueryContext context;
	private EmptyList parameters;
	private QueryInfo queryInfo;
	private int mode;
	/**
	 * Null until setTables supplies a set.
	 */
	private HashSet<TableName> tables;
	private InsertValues config;
	private TableName table;
	private boolean useRsbTime;
	private boolean pending;
	private RowSink rowSink;
	private ColumnSink columnSink;
	private ClientConfig connection;
	private TypedValueReader primaryReader;
	private TypedValueReader secondaryReader;

	/**
	 * Defaults to false, and isCaseInsensitive returns the negation, so queries are
	 * case-insensitive unless QueryEngineCaseSensitive is set.
	 */
	private boolean caseSensitive = false;

	public static void addErrorMessage(int severity, String errMsg,
			ConnectionLogger logger) {
		logger.logFormatted(severity, LogCategory.QUERY_ENGINE.forSource("EM"), errMsg);
	}

	public static void addDefaultErrorMessage(String errMsg,
			ConnectionLogger logger) {
		addErrorMessage(6, errMsg, logger);
	}

	public QueryContext2(QueryContext ctx, int modeType, QueryInfo colInfo) {
		context = ctx;
		queryInfo = colInfo;
		parameters = ctx.getParameters();
		mode = modeType;
		config = ctx.getConfig();
		table = ctx.getRequest2();
		rowSink = new RowHandlers.QueryRowSink(this);
		columnSink = new ColumnHandlers.QueryColumnSink(this);
		connection = (ClientConfig) ctx.getSession();
		useRsbTime = connection.getBool(ProviderOption.UseRSBTime, false);
		caseSensitive = connection.getBoolean("QueryEngineCaseSensitive", false);
		primaryReader = new EndpointValueReader(connection.getPrimaryEndpoint());
		secondaryReader = new EndpointValueReader(connection.getSecondaryEndpoint());
	}

	@Override
	public ClientConfig getConnection() {
		return connection;
	}

	@Override
	public DateFormatOptions getEndpoint(boolean primary) {
		return primary ? connection.getPrimaryEndpoint() : connection
				.getSecondaryEndpoint();
	}

	@Override
	public TypedValueReader getReader(boolean primary) {
		return primary ? primaryReader : secondaryReader;
	}

	@Override
	public boolean useRsbTime() {
		return useRsbTime;
	}

	@Override
	public boolean isPending() {
		return pending;
	}

	@Override
	public void setPending(boolean pending) {
		this.pending = pending;
	}

	@Override
	public RowSink getRowSink() {
		return rowSink;
	}

	@Override
	public ColumnSink getColumnSink() {
		return columnSink;
	}

	@Override
	public boolean isCaseInsensitive() {
		return !caseSensitive;
	}

	@Override
	public QueryInfo getQueryInfo() {
		return queryInfo;
	}

	@Override
	public EmptyList getParameters() {
		return parameters;
	}

	@Override
	public int getMode() {
		// Mode 0 and metadata modes come back unchanged; only simple mode is examined further.
		if ((mode == 0) || (QueryModeFlags.isMetadataMode(mode)))

			return mode;
		if (QueryModeFlags.isSimpleMode(mode)) {
			QueryExpressionNode node = context.getRequest().getConnection().getSelect();
			// Simple mode becomes 0 when the select has a WHERE, DISTINCT, grouping, GROUP BY or
			// ORDER BY, and also when any column is a function registered as an aggregate.
			if ((node.getWhere() != null) || (node.isDistinct()) || (node.isGrouped())
					|| (node.getGroupBy().size() > 0) || (node.getOrderBy().size() > 0)) {
				return 0;
			}

			Iterator iter = node.getColumns().iterator();
			while (iter.hasNext()) {
				ColumnExpression colItem = (ColumnExpression) iter.next();
				if (!(colItem instanceof FunctionExpression))
					continue;
				if (FunctionRegistry.isAggregate(colItem.getName())) {
					return 0;
				}
			}
		}
		return mode;
	}

	@Override
	public InsertValues getConfig() {
		return config;
	}

	@Override
	public TableName getTable() {
		return table;
	}

	@Override
	public QueryPlan getPlan() {
		return queryInfo.getPlan();
	}

	@Override
	public QueryOptions getOptions() {
		return queryInfo.getOptions();
	}

	@Override
	public HashSet<TableName> getTables() {
		return tables;
	}

	@Override
	public void setTables(HashSet<TableName> tablesCache) {
		tables = tablesCache;
	}

	@Override
	public QueryContext getContext() {
		return context;
	}

	@Override
	public ValueFormatter2 findParameter(String arr) throws Exception {

		EmptyList params = getParameters();
		// With no parameters, metadata mode gets a formatter built from the requested name, 12 and
		// "0", while every other mode throws.
		if ((params == null) || (params.isEmpty())) {
			if (QueryModeFlags.isMetadataMode(mode)) {
				return new ValueFormatter2(arr, 12, "0");
			}
			throw new Exception("Parameters not assigned");
		}
		// strip a leading parameter marker
		if (arr.charAt(0) == '@' || arr.charAt(0) == '?' && arr.length() > 1) {
			arr = arr.substring(1);
		}
		Iterator iter = params.iterator();
		while (iter.hasNext()) {
			ValueFormatter2 param = (ValueFormatter2) iter.next();
			String paramName = param.getName();
			if (paramName.charAt(0) == '@'
					|| paramName.charAt(0) == '?' && paramName.length() > 1) {
				paramName = paramName.substring(1);
			}
			// The first match in list order wins; if no name matches, an exception is thrown.
			if (StringUtils.equalsIgnoreCase(arr, paramName)) {
				return param;
			}
		}
		throw new Exception("Parameter '" + arr + "' not found");

	}

	
}
