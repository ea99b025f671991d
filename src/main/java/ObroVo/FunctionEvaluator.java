package ObroVo;

/**
 * A call of a SQL function compiled for evaluation (see FunctionCompiler): bind finds the function
 * among the functions of the connection the expression context belongs to.
 */
class FunctionEvaluator {
    private final FunctionExpression call;

    public FunctionEvaluator(FunctionExpression call) {
        this.call = call;
    }

    public FunctionExpression getCall() {
        return call;
    }

    /**
     * The function the call names, as the connection of the context knows it.
     */
    public FunctionDescriptor bind(ExpressionContext context) throws Exception {
        ClientConfig config = context == null ? null : context.getConfig();
        QueryHandler functions = config == null ? null : config.prepare(null);
        FunctionDescriptor function = functions == null ? null : functions.resolve(call);
        if (function == null) {
            throw new Exception("The function " + call.getName() + " is not supported.");
        }
        return function;
    }

    /**
     * The session a function is invoked in: the connection of an expression context, its readers
     * for the client (reader) and the source (writer), and comparisons of values.
     */
    public static class Session extends SessionHolder {
        private final ExpressionContext context;
        private final ConditionEvaluator evaluator = new ConditionEvaluator();

        public Session(ExpressionContext context) {
            this.context = context;
        }

        @Override
        public MetadataSource getConfig() {
            return context == null ? null : context.getConfig();
        }

        @Override
        public ValueComparer getCommand() {
            return (left, right, operator) -> evaluator.evaluate(left, right, operator);
        }

        @Override
        public TypedValueReader getReader() {
            return context == null ? new EndpointValueReader(null) : context.getFormatter();
        }

        @Override
        public TypedValueReader getWriter() {
            return context == null ? new EndpointValueReader(null) : context.getTypeConverter();
        }
    }
}
