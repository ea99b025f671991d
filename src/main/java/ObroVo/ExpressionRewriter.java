package ObroVo;

/**
 * Base of the rewriters that a query passes through before it is sent: each one rewrites the
 * query and hands the result to the next rewriter of the chain. A rewriter that cannot rewrite a
 * query leaves it as it is and logs why to the logger, when one is set, under its name.
 */
abstract class ExpressionRewriter {
	protected final ExpressionRewriter next;
	protected ConnectionLogger logger;
	protected String name = getClass().getSimpleName();

	protected ExpressionRewriter(ExpressionRewriter next) {
		this.next = next;
	}

	public void setLogger(ConnectionLogger logger) {
		this.logger = logger;
	}

	/**
	 * The rewritten query, after the rewriters chained after this one.
	 */
	public abstract QueryExpression rewrite(QueryExpression query);
}
