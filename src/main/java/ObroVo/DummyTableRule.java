/*
 * A normalization rule of kind DummyTable that applies only to QueryExpressionNode queries. Each
 * apply passes the query to a new DummyTableRewriter built without a parent visitor and sharing
 * the rule's errors list.
 */
package ObroVo;

import java.util.List;

final class DummyTableRule extends NormalizationRule {

    /** Creates a new instance of DummyTableRule */
    public DummyTableRule(List<Exception> errors) {
        super(RuleKind.DummyTable, null, errors);
    }

    @Override
    protected void apply(JoinQueryExpression query) {
        DummyTableRewriter manager = new DummyTableRewriter(null, errors);
            // No table map is passed, and a fresh rewriter per call carries no state between
            // queries.
            manager.rewrite(query, null);
    }

    @Override
    protected boolean isApplicable(JoinQueryExpression query) {
        return query instanceof QueryExpressionNode;
    }
}
