package ObroVo;

/**
 * Compiles calls of SQL functions for evaluation.
 */
final class FunctionCompiler {
    public static final FunctionCompiler INSTANCE = new FunctionCompiler();

    private FunctionCompiler() {
    }

    /**
     * The compiled call; fails for an expression that calls no function.
     */
    public FunctionEvaluator compile(ValueExpression expression) throws Exception {
        if (!(expression instanceof FunctionExpression)) {
            throw new Exception("'" + expression + "' is no function call.");
        }
        return new FunctionEvaluator((FunctionExpression) expression);
    }
}
