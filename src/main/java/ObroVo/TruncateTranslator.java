/*
 * Rewrites TRUNCATE function calls into TRUNC calls with the same arguments; matches decides which
 * expressions reach translate.
 */
package ObroVo;

final class TruncateTranslator implements FunctionTranslator {
    @Override
    public ValueExpression translate(ColumnExpression expression) throws Exception {
        FunctionExpression function = (FunctionExpression) expression;
        // An existing alias is carried over so the result column keeps its name.
        return function.hasAlias() ? new FunctionExpression("TRUNC", function.getAlias(), function.getArguments()) : new FunctionExpression("TRUNC", function.getArguments());
    }

    @Override
    public boolean matches(ColumnExpression expression) {
        if (!(expression instanceof FunctionExpression)) {
            return false;
        }
        return StringUtils.equalsIgnoreCase("TRUNCATE", ((FunctionExpression) expression).getName());
    }
}
