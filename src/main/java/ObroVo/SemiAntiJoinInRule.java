/*
 * A normalization rule of kind SemiAntiJoinIN: isApplicable decides whether it applies and apply
 * applies it.
 */
package ObroVo;

import java.util.List;

final class SemiAntiJoinInRule extends NormalizationRule {

    public SemiAntiJoinInRule(SchemaSource aSchema, List<Exception> errors) {
        super(RuleKind.SemiAntiJoinIN, aSchema, errors);
    }

    @Override
    protected void apply(JoinQueryExpression anExpression) {

        // The rewrite runs through a chain in which each stage wraps the previous one: normalizer,
        // join source, row filter, then the executor that walks the expression against the schema.
        SemiJoinNormalizer normalizer = new SemiJoinNormalizer(RuleKind.SemiAntiJoinIN, null, this.errors);
        NormalizedJoinSource join = new NormalizedJoinSource(normalizer, this.errors);
        FilteredRowSource filter = new FilteredRowSource(join, this.errors);
        RowExecutor visitor = new RowExecutor(filter, this.errors);
        visitor.rewrite(anExpression, this.schema);

    }

    @Override
    protected boolean isApplicable(JoinQueryExpression anExpression) {

        RowProbe rowProbe = new RowProbe();
        // Visitor errors go into the shared list rather than being thrown, and the probe's answer
        // is still returned.
        try {
            anExpression.accept(rowProbe);
        } catch (Exception e) {
            this.errors.add(e);
        }
        return rowProbe.hasRows();

    }

}
