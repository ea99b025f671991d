package ObroVo;

/**
 * Runs the table functions that the driver answers itself (see FunctionTableResult) for a query
 * context: the arguments of the function the context's query reads, with its parameters bound.
 */
public class TableFunctionExecutor {
    private final ClientConfig config;
    private final CoreConnection connection;

    public TableFunctionExecutor(ClientConfig config, CoreConnection connection) {
        this.config = config;
        this.connection = connection;
    }

    public static boolean supports(TableName name) {
        return FunctionTableResult.matches(name);
    }

    /**
     * The rows of the function; with mode 2 (schema only) the columns without rows.
     */
    public ColumnAlterSpec execute(QueryContext context, EmptyList parameters, int mode) throws Exception {
        TableName table = context.getRequest().getConnection().getTable();
        if (!supports(table)) {
            throw new Exception("Table value function [" + (table == null ? "" : table.getName()) + "] is not supported");
        }
        ExpressionList<ValueExpression> arguments = new ExpressionList<ValueExpression>();
        int position = 0;
        for (ValueExpression argument : table.getFunctionArguments()) {
            if (argument instanceof ParameterInfo && ((ParameterInfo) argument).isPlaceholder() && !argument.hasParameter()) {
                ValueFormatter2 value = parameters != null && position < parameters.size() ? parameters.get(position) : null;
                position++;
                arguments.add(new ParameterInfo(new BoundParameter(value == null ? java.sql.Types.NULL : value.getSqlType(),
                        value == null ? null : value.getValue(), null)));
            } else {
                arguments.add(argument);
            }
        }
        ColumnAlterSpec result = FunctionTableResult.create(arguments);
        if (QueryModeFlags.isSchemaOnly(mode) && result instanceof ExecutionResultSet) {
            ((ExecutionResultSet) result).setRows(result.getColumns(), null);
        }
        return result;
    }

    public ClientConfig getConfig() {
        return config;
    }

    public CoreConnection getConnection() {
        return connection;
    }
}
