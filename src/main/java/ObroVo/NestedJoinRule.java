/*
 * Normalization rule for joins that only matches joins hasNestedJoin reports as nested. apply
 * walks such a join with a new NestedJoinVisitor built on the schema source and collects problems
 * in the shared errors list.
 */
package ObroVo;

import java.util.List;

/**
 * The normalization implementation of the <code>Nested join</code> rule.
 */
final class NestedJoinRule extends NormalizationRule {
    public NestedJoinRule(SchemaSource schemaSource, List<Exception> friendlyErrors) {
        super(RuleKind.NestedJoin, schemaSource, friendlyErrors);
    }

    @Override
    protected void apply(JoinQueryExpression join) {
        NestedJoinVisitor visitor = new NestedJoinVisitor(null, errors);

        visitor.rewrite(join, schema);
    }

    @Override
    protected boolean isApplicable(JoinQueryExpression join) {
        return hasNestedJoin(join);
    }
}
