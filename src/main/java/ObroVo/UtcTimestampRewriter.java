/*
 * Rewrites a UTC_TIMESTAMP call with no arguments into SYSUTCDATETIME and keeps any alias. matches
 * picks the candidates, and translate returns any other expression unchanged.
 */
package ObroVo;

final class UtcTimestampRewriter implements FunctionTranslator {
    @Override
    public ValueExpression translate(ColumnExpression e) throws Exception {
        if (!StringUtils.equalsIgnoreCase("UTC_TIMESTAMP", e.getName()))
            return e;

        FunctionExpression fun = (FunctionExpression) e;
        // The original argument list is passed through; only the function name changes.
        if (e.hasAlias())
            return new FunctionExpression("SYSUTCDATETIME", fun.getAlias(), fun.getArguments());
        else
            return new FunctionExpression("SYSUTCDATETIME", fun.getArguments());
    }

    @Override
    public boolean matches(ColumnExpression e) {
        if (!(e instanceof FunctionExpression))
            return false;

        FunctionExpression fun = (FunctionExpression) e;
        return StringUtils.equalsIgnoreCase("UTC_TIMESTAMP", fun.getName()) && 0 == fun.getArguments().size();
    }
}
