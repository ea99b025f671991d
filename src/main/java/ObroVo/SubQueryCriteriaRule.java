/*
 * A normalization rule of kind CriteriaWithSubQuery. It applies wherever canApply allows and
 * rewrites each entry with a new SemiJoinNormalizer that shares this rule's error list.
 */
package ObroVo;

import java.util.List;

final class SubQueryCriteriaRule extends NormalizationRule {
    public SubQueryCriteriaRule(SchemaSource contextSchema, List<Exception> verificationErrorsCollection) {
        super(RuleKind.CriteriaWithSubQuery, contextSchema, verificationErrorsCollection);
    }

    @Override
    protected void apply(JoinQueryExpression entry) {
        new SemiJoinNormalizer(RuleKind.CriteriaWithSubQuery, null, errors).rewrite(entry, schema);
    }

    @Override
    protected boolean isApplicable(JoinQueryExpression entry) {
        return canApply(entry);
    }
}
