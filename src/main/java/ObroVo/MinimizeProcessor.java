/*
 * Normalization rule that minimizes query criteria. Single queries go to CriteriaMinimizer, with
 * any exception recorded in the shared error list. Join queries are rewritten by JoinMinimizer
 * against the schema.
 */
package ObroVo;

import java.util.List;

/**
 * Normalization rule that minimizes the criteria of a query.
 */
final class MinimizeProcessor extends NormalizationRule
{
	/**
	 * Constructor
	 */
	public MinimizeProcessor(SchemaSource lookup, List<Exception> errorList)
	{
		super(RuleKind.MinimizeCriteria, lookup, errorList);
	}

	@Override
	protected void apply(JoinQueryExpression q)
	{
		if (isSingleQuery(q))
		{
			try
			{
				new CriteriaMinimizer().minimize(new QueryExpression(q));
			}
			catch (Exception ex)
			{
				// The failure is recorded instead of thrown, so apply still returns normally.
				errors.add(ex);
			}
		}
		else if (isJoinQuery(q))
		{
			new JoinMinimizer(null, errors).rewrite(q, schema);
		}
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression select)
	{
		return (isSingleQuery(select) || isJoinQuery(select));
	}
}
