package ObroVo;

/**
 * Tells whether a select list literal stands for a system variable, a parameter written as
 * "@@name"; such an item is named by the variable.
 */
final class LLiteralChecker {

    public boolean isParameterLiteral(ColumnExpression column) {
        if (!(column instanceof LiteralExpression) || !(column.getValueExpression() instanceof ParameterInfo)) {
            return false;
        }
        ParameterInfo value = (ParameterInfo) column.getValueExpression();
        return value.isPlaceholder() && value.getName().startsWith("@@") && value.getName().length() > 2;
    }
}
