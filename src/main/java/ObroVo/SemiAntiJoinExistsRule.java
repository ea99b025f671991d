package ObroVo;

import java.util.List;

/**
 * A normalization rule of kind SemiAntiJoinEXISTS: a WHERE clause that tests EXISTS (or NOT
 * EXISTS) of a sub-query that reads one table and is correlated with the outer table becomes a
 * semi (or anti) join of the two tables (see SemiJoinNormalizer). The tables are given aliases
 * first (NormalizedJoinSource).
 */
final class SemiAntiJoinExistsRule extends NormalizationRule {

	public SemiAntiJoinExistsRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.SemiAntiJoinEXISTS, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			if (hasExists(select.getWhere()))
				return true;
		}
		return false;
	}

	private static boolean hasExists(ValueExpression condition) {
		if (condition instanceof ExistsPredicate)
			return true;
		if (condition instanceof NegatedComparison)
			return hasExists(((NegatedComparison) condition).getCondition());
		if (condition instanceof LogicalFilter)
			return hasExists(((LogicalFilter) condition).getLeft()) || hasExists(((LogicalFilter) condition).getRight());
		return false;
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		SemiJoinNormalizer normalizer = new SemiJoinNormalizer(RuleKind.SemiAntiJoinEXISTS, null, errors);
		new NormalizedJoinSource(normalizer, errors).rewrite(statement, schema);
	}
}
