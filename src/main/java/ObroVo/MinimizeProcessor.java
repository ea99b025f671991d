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
	protected void process(JoinQueryExpression q)
	{
		if (isSingleQuery(q))
		{
			try
			{
				new CriteriaMinimizer().minimize(new QueryExpression(q));
			}
			catch (Exception ex)
			{
				errors.add(ex);
			}
		}
		else if (isJoinQuery(q))
		{
			new JoinMinimizer(null /*lookup*/, errors).minimize(q, lookup);
		}
	}

	@Override
	protected boolean appliesTo(JoinQueryExpression select)
	{
		return (isSingleQuery(select) || isJoinQuery(select));
	}
}
