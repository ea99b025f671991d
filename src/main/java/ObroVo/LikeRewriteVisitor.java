/*
 * Rewriter step that turns LIKE comparisons whose pattern has no unescaped wildcard into equality
 * comparisons, then hands the query to the next rewriter if there is one. Errors during the
 * rewrite are logged when a logger exists and do not stop the chain.
 */
package ObroVo;

final class LikeRewriteVisitor extends ExpressionRewriter {
    public LikeRewriteVisitor(ExpressionRewriter next) {
        super(next);
    }

    @Override
    public QueryExpression rewrite(QueryExpression query) {
        try {
            new LikeToEqualVisitor().rewrite(query);
        } catch (Exception e) {
            if (logger != null)
                logger.logMessage(2, name, StringUtils.getStackTrace(e));
        }

        if (next != null)
            return next.rewrite(query);

        return query;
    }

    /**
     * Replaces a LIKE condition with an EQUAL one keeping the same operands, negation and escape.
     * Non-comparison predicates go to the base visitor, and a LIKE whose pattern is not constant
     * is returned unchanged.
     */
    class LikeToEqualVisitor extends QueryVisitor {
        @Override
        protected AbstractTask visitCondition(AbstractTask predicate) throws Exception {
            if (!(predicate instanceof ComparisonCondition))
                return super.visitCondition(predicate);

            ComparisonCondition comparison_condition = (ComparisonCondition)predicate;

            if (ComparisonOperator.LIKE == comparison_condition.getOperator()) {
                String value = null;
                char escape_char = 0;
                
                // The pattern comes from UPPER(constant), upper-cased here, or from a plain
                // constant; only the plain constant case reads the escape character, which
                // otherwise stays 0.
                if (comparison_condition.getRight() instanceof FunctionExpression && 
                    StringUtils.equalsIgnoreCase("UPPER", ((FunctionExpression)comparison_condition.getRight()).getName()) &&
                    ((FunctionExpression)comparison_condition.getRight()).getArguments().get(0).isConstant())

                {
                    value = StringUtils.toUpperCase(((FunctionExpression)comparison_condition.getRight()).getArguments().get(0).getParameter().format(""));
                }
                else
                if (comparison_condition.getRight().isConstant()) {
                    value = comparison_condition.getRight().getParameter().format("");
                    if (comparison_condition.getEscape() != null)
                        escape_char = comparison_condition.getEscape().getParameter().format(null).charAt(0);
                } else
                    return predicate;

                // Scans for %, [, ] or _ not preceded by the escape character; the first such
                // wildcard stops the scan and keeps LIKE. With escape '!', "a!%b" becomes an
                // equality, while "a%b" stays LIKE.
                String wildcards = "%[]_";
                boolean escaped = false;
                // Stays true only if no unescaped wildcard is found.
                boolean complex_wildcard = true;

                for (int i = 0; i < value.length(); i++) {
                    char ch = value.charAt(i);
                    // A non-wildcard after the escape character just clears the escaped state.
                    if (escaped && wildcards.indexOf(ch) == -1) {
                        escaped = false;
                        continue;
                    }
                    if (wildcards.indexOf(ch) != -1) {
                        if (escaped)
                            escaped = false;
                        else {
                            complex_wildcard = false;
                            break;
                        }
                    }
                    
                    if (ch == escape_char) {
                        escaped = true;
                        continue;
                    }
                }

                if (complex_wildcard)
                    return new ComparisonCondition(comparison_condition.getLeft(), ComparisonOperator.EQUAL, comparison_condition.isNegated(), comparison_condition.getRight(), comparison_condition.getEscape());
            }

            return predicate;
        }
    }
}
