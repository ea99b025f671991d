package ObroVo;

import java.util.List;

final class SubQueryCriteriaRule extends NormalizationRule {
    public SubQueryCriteriaRule(SchemaSource contextSchema, List<Exception> verificationErrorsCollection) {
        super(RuleKind.CriteriaWithSubQuery, contextSchema, verificationErrorsCollection);
    }

    @Override
    protected void apply(JoinQueryExpression entry) {
        new SemiJoinNormalizer(RuleKind.CriteriaWithSubQuery, null, contextSchema).normalize((QueryExpressionNode) entry, verificationErrors);
    }

    @Override
    protected boolean isApplicable(JoinQueryExpression entry) {
        return matches(entry);
    }
}
