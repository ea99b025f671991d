/*
 * A UniqueAlias normalization rule: when canApply accepts a join query, it rewrites that query
 * with UniqueAliasRewriter against the schema, sharing the same error list.
 */
package ObroVo;

import java.util.List;

final class RecordFilter extends NormalizationRule {
	public RecordFilter(SchemaSource schemaSource, List<Exception> errors) {
		super(RuleKind.UniqueAlias, schemaSource, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression joinQueryExpression) {
		return canApply(joinQueryExpression);
	}

	@Override
	protected void apply(JoinQueryExpression joinQueryExpression) {
		new UniqueAliasRewriter(null, errors).rewrite(joinQueryExpression, schema);
	}
}
