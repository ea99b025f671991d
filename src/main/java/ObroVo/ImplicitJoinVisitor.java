/*
 * Normalization rule that rewrites the implicit joins of a JoinQueryExpression as join chains,
 * picking the JoinType from the rule's kind; it acts only on nodes where containsImplicitJoin
 * holds.
 */
package ObroVo;

import java.util.List;

final class ImplicitJoinVisitor extends NormalizationRule
{
	public ImplicitJoinVisitor(final RuleKind crossType, final SchemaSource provider, final List<Exception> exceptions)
	{
		super(crossType, provider, exceptions);
	}

	@Override
	protected void apply(final JoinQueryExpression node)
	{
		JoinChainRewriter rewriter = null;
		
		// Cross joins are given no JoinColumnResolver, while natural, comma and inner joins each
		// get one; every resolver and rewriter shares the rule's error list.
		if (RuleKind.ImplicitCrossJoin == kind)
		{
			rewriter = new JoinChainRewriter(null, errors, JoinType.CROSS);
		}
		else if (RuleKind.ImplicitNaturalJoin == kind)
		{
			rewriter = new JoinChainRewriter(new JoinColumnResolver(null, errors), errors, JoinType.NATURAL);
		}
		else if (RuleKind.ImplicitCommaJoin == kind)
		{
			rewriter = new JoinChainRewriter(new JoinColumnResolver(null, errors), errors, JoinType.COMMA);
		}
		else if (RuleKind.ImplicitInnerJoin == kind)
		{
			rewriter = new JoinChainRewriter(new JoinColumnResolver(null, errors), errors, JoinType.INNER);
		}
		
		// Any other rule kind leaves the node untouched.
		if (rewriter == null)
		{
			return;
		}

		// Rewrite the joins of the node, collecting any errors
		rewriter.rewrite(node, schema);
	}

	@Override
	protected boolean isApplicable(final JoinQueryExpression node)
	{
		return containsImplicitJoin(node);
	}
}
