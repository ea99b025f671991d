package ObroVo;

/**
 * Rewrites a function call of a query into a form the engine or the data source knows, e.g.
 * NOW() into CURRENT_TIMESTAMP() or NULLIF(a, b) into a CASE expression.
 */
interface FunctionTranslator {
    /**
     * True when the translator rewrites the expression.
     */
    boolean matches(ColumnExpression expression);

    /**
     * The rewritten expression; the expression itself when there is nothing to rewrite.
     */
    ValueExpression translate(ColumnExpression expression) throws Exception;
}
