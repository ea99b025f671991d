package ObroVo;

final class TruncateTranslator implements FunctionTranslator {
    @Override
    public ValueExpression translate(ColumnExpression expression) throws Exception {
        FunctionExpression function = (FunctionExpression) expression;
        return function.hasQualifier() ? new FunctionExpression("TRUNC", function.getQualifier(), function.getArguments()) : new FunctionExpression("TRUNC", function.getArguments());
    }

    @Override
    public boolean accepts(ColumnExpression expression) {
        if (!(expression instanceof FunctionExpression)) {
            return false;
        }
        return StringUtils.equalsIgnoreCase("TRUNCATE", ((FunctionExpression) expression).getName());
    }
}
