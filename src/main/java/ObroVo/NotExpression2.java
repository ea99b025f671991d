/*
 * Negates a wrapped handler's value. A null inner result gives false; any other result goes
 * through the context formatter's boolean conversion (default false) and is inverted. The reported
 * type is always BOOLEAN, and the enabled flag comes from the inner handler.
 */
package ObroVo;

final class NotExpression2 extends AbstractQueryHandler {
	private final AbstractQueryHandler inner;

	public NotExpression2(AbstractQueryHandler inner) {
		this.inner = inner;
	}

	@Override
	public Object buildResponse(ExpressionContext context,
			ColumnAlterSpec results) throws Exception {
		Object result = this.inner.buildResponse(context, results);
		if (result == null) {
			return false;
		}
		final boolean bvalue = context.getFormatter().toBoolean(result, false);
		return !bvalue;
	}

	@Override
	public ResultType lookupAnswer(ExpressionContext context) throws Exception {
		return ResultType.BOOLEAN;
	}

	@Override
	public boolean isEnabled() throws Exception {
		return this.inner.isEnabled();
	}
}
