package ObroVo;

import java.util.Hashtable;

/**
 * The SQL functions that a connection's queries can call: the engine's built-in functions of the
 * connection's dialect plus the functions registered on it, found by name without regard to case.
 */
class FunctionCatalog implements QueryHandler
{
	private final FunctionRegistry dialect;
	private final Hashtable<String, FunctionDescriptor> functions = new Hashtable<String, FunctionDescriptor>();

	public FunctionCatalog(ClientConfig config, FunctionRegistry dialect)
	{
		this.dialect = dialect == null ? FunctionRegistry.DEFAULT : dialect;
	}

	/**
	 * Adds the built-in functions of the dialect.
	 */
	public void loadDefaults()
	{
		for (ScalarFunction function : this.dialect.getFunctions().values())
		{
			register(function);
		}
	}

	/**
	 * Adds a function; it replaces a function of the same name.
	 */
	public void register(FunctionDescriptor function)
	{
		this.functions.put(function.getName().toUpperCase(), function);
	}

	/**
	 * The functions for the given query; the catalog serves every query of the connection.
	 */
	public QueryHandler forQuery(JoinQueryExpression query)
	{
		return this;
	}

	@Override
	public FunctionDescriptor resolve(FunctionExpression functionExpression) throws Exception
	{
		String name = functionExpression.getName();
		int count = functionExpression.getArguments() == null ? 0 : functionExpression.getArguments().size();
		FunctionDescriptor function = open(name, count, null);
		if (function == null && name != null && this.functions.containsKey(name.toUpperCase()))
		{
			throw Messages.create("FunctionCatalog", "The function {0} does not take {1} arguments.", new Object[]{name, count});
		}
		return function;
	}

	/**
	 * The named function when it takes the given number of arguments, else null.
	 */
	@Override
	public FunctionDescriptor open(String functionName, int argumentCount, String connectionName)
	{
		if (functionName == null)
		{
			return null;
		}
		FunctionDescriptor function = this.functions.get(functionName.toUpperCase());
		if (function == null)
		{
			return null;
		}
		if (argumentCount < function.getMinArgs() || (function.getMaxArgs() >= 0 && argumentCount > function.getMaxArgs()))
		{
			return null;
		}
		return function;
	}

	@Override
	public boolean matches(TableName tableName, FunctionExpression functionExpression)
	{
		return functionExpression != null && functionExpression.getName() != null
				&& this.functions.containsKey(functionExpression.getName().toUpperCase());
	}
}
