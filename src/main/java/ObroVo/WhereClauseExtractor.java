package ObroVo;

public final class WhereClauseExtractor extends QueryCriteriaVisitor {
  private CriteriaList criteria = new CriteriaList();

  @Override
  protected CriteriaContainer getCriteria(QueryExpressionNode node) {
    return this.criteria;
  }

  @Override
  protected boolean acceptWhere(ValueExpression e) {
    if (e instanceof LogicalFilter) {
      if (((LogicalFilter) e).getOperator() == LogicalOperator.Or) {
        this.criteria.getItems().add(e);
        return false;
      } else {
        return super.acceptWhere(e);
      }
    } else if (!(e instanceof ComparisonCondition)) {
      return super.acceptWhere(e);
    } else {
      ComparisonCondition comparison = (ComparisonCondition) e;
      if (comparison.getLeft() instanceof ColumnExpression) {
        String name = ((ColumnExpression) comparison.getLeft()).getName();
        // equality filters on these metadata columns are handled directly
        if (comparison.getOperator() == ComparisonOperator.EQUAL && (StringUtils.isEqual(name, "TABLE_SCHEMA") || StringUtils.isEqual(name, "TABLE_NAME") || StringUtils.isEqual(name, "CONSTRAINT_SCHEMA") || StringUtils.isEqual(name, "REFERENCED_TABLE_SCHEMA") || StringUtils.isEqual(name, "ROUTINE_SCHEMA") || StringUtils.isEqual(name, "SPECIFIC_SCHEMA") || StringUtils.isEqual(name, "SPECIFIC_NAME") || StringUtils.isEqual(name, "db"))) {
          return true;
        }
      }

      this.criteria.getItems().add(e);
      return false;
    }
  }

  @Override
  protected boolean acceptHaving(ValueExpression condition) {
    this.criteria.getItems().add(condition);
    return false;
  }

  @Override
  protected boolean acceptTask(AbstractTask task) {
    if (null == task) {
      return true;
    } else {
      this.criteria.getItems().add(task);
      return false;
    }
  }

  @Override
  protected boolean acceptOrderItem(OrderItem item) {
    this.criteria.getItems().add(item);
    return false;
  }

  @Override
  protected boolean acceptJoin(JoinDefinition join) {
    this.criteria.getItems().add(join);
    return false;
  }
}
