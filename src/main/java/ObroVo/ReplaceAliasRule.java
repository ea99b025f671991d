package ObroVo;

import java.util.List;

/**
 * Replaces the aliases of the select list that GROUP BY (ReplaceAliasInGroupBy) or ORDER BY
 * (ReplaceAliasInOrderBy) refers to by the expressions they name (see AliasResolver).
 */
final class ReplaceAliasRule extends NormalizationRule {
	private final QueryClause clause;

	public ReplaceAliasRule(SchemaSource schema, List<Exception> errors, RuleKind kind) {
		super(kind, schema, errors);
		this.clause = kind == RuleKind.ReplaceAliasInGroupBy ? QueryClause.GROUPBY : QueryClause.ORDERBY;
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return canApply(statement);
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		new AliasResolver(null, errors, clause).rewrite(statement, schema);
	}
}
