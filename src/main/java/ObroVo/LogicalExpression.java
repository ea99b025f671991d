package ObroVo;

final class LogicalExpression extends AbstractQueryHandler {
  private final AbstractQueryHandler left;
  private final AbstractQueryHandler right;
  private final LogicalOperator operator;

  public LogicalExpression(AbstractQueryHandler left, LogicalOperator operator, AbstractQueryHandler right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  @Override
  public Object buildResponse(ExpressionContext context, ColumnAlterSpec row) throws Exception {
    Object leftValue = left.buildResponse(context, row);
    Object rightValue = right.buildResponse(context, row);

    if (operator == LogicalOperator.And) {
      return context.getFormatter().toBoolean(leftValue, false) && context.getFormatter().toBoolean(rightValue, false);
    }

    return context.getFormatter().toBoolean(leftValue, false) || context.getFormatter().toBoolean(rightValue, false);
  }

  @Override
  public ResultType lookupAnswer(ExpressionContext context) throws Exception {
    return ResultType.BOOLEAN;
  }

  @Override
  public boolean isEnabled() throws Exception {
    return left.isEnabled() && right.isEnabled();
  }
}
