package ObroVo;

import java.util.List;

final class RecordFilter extends NormalizationRule {
	public RecordFilter(SchemaSource schemaSource, List<Exception> errors) {
		super(RuleKind.UniqueAlias, schemaSource, errors);
	}

	@Override
	protected boolean matchesRecord(JoinQueryExpression joinQueryExpression) {
		return appliesTo(joinQueryExpression);
	}

	@Override
	protected void visitRecord(JoinQueryExpression joinQueryExpression) {
		new UniqueAliasRewriter(null, schemaSource).rewrite((SelectQueryExpression) joinQueryExpression, errors);
	}
}
