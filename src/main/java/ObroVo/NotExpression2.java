package ObroVo;

final class NotExpression2 extends AbstractQueryHandler {
	private final QueryExpression inner;

	public NotExpression2(QueryExpression inner) {
		this.inner = inner;
	}

	@Override
	public Object buildResponse(ExpressionContext context,
			ColumnAlterSpec results) throws Exception {
		Object result = this.inner.evaluate(context, results);
		if (result == null) {
			return false;
		}
		final boolean bvalue = context.getFormatter().toBoolean(result, false);
		return !bvalue;
	}

	@Override
	public ValueType lookupAnswer(ExpressionContext context) throws Exception {
		return ValueType.BOOLEAN;
	}

	@Override
	public boolean isEnabled() throws Exception {
		return this.inner.isEnabled();
	}
}
