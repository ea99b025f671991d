/*
 * Rewrites two-argument NULLIF calls into CASE expressions, keeping any alias of the original
 * call.
 */
package ObroVo;

final class NullIfRewriter implements FunctionTranslator {
    // NULLIF(a, b) becomes CASE WHEN a = b THEN NULL ELSE a END.
    @Override
    public ValueExpression translate(ColumnExpression f) throws Exception {
        FunctionExpression source = (FunctionExpression) f;
        ValueExpression left = source.getArguments().get(0);
        ValueExpression right = source.getArguments().get(1);
        // Arguments are, in order, a null slot, the WHEN comparison, the NULL result and the ELSE
        // value; the same left expression object appears in both the comparison and the ELSE
        // branch.
        ExpressionList params = new ExpressionList();
        params.add(null);
        params.add(new ComparisonCondition(left, ComparisonOperator.EQUAL, right));
        params.add(ParameterInfo.nullLiteral());
        params.add(left);
        return source.hasAlias() ? new FunctionExpression("CASE", source.getAlias(), params) : new FunctionExpression("CASE", params);
    }

    @Override
    public boolean matches(ColumnExpression f) {
        if (!(f instanceof FunctionExpression)) {
            return false;
        } else {
            FunctionExpression candidate = (FunctionExpression) f;
            return StringUtils.equalsIgnoreCase("NULLIF", candidate.getName()) && 2 == candidate.getArguments().size();
        }
    }
}
