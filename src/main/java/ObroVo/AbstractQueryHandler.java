package ObroVo;

/**
 * The base of the expressions that are evaluated against the current row of a result:
 * buildResponse computes the value, lookupAnswer tells its type and isEnabled whether the
 * expression can be evaluated at all.
 */
abstract class AbstractQueryHandler {
    public abstract Object buildResponse(ExpressionContext context, ColumnAlterSpec row) throws Exception;

    public abstract ResultType lookupAnswer(ExpressionContext context) throws Exception;

    public abstract boolean isEnabled() throws Exception;
}
