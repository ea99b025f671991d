/*
 * Implements a query rewrite rule. It turns a plain SELECT that contains only MIN or MAX calls on
 * one column of one base table into an outer aggregate over a subquery, which sorts on that column
 * and is limited to one row. rewrite first checks the query's shape, then calls isMinMaxCall on
 * each select column, which records the matching aggregates in candidates, and then builds the new
 * tree from that list. createPlan asks the plan context whether the source can run the request and
 * passes to the base rule only when it can.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

class MinMaxPushdownRule extends BasePushdownRule {
  private static String minFunction = "MIN";
  private static String maxFunction = "MAX";

  /**
   * isMinMaxCall adds to this list as a side effect. rewrite reads it back after its column loop.
   */
  private List<FunctionExpression> candidates = new ArrayList();

  public MinMaxPushdownRule(QueryContext context, QueryHandler handler) {
    super(context, handler);
  }

  /**
   * Returns true only when all of these hold: the function is MIN or MAX (compared without case),
   * it has exactly one argument, that argument is a column reference, and isSupported accepts the
   * function. Only in that case is the expression added to candidates.
   */
  private boolean isMinMaxCall(ValueExpression expr) throws Exception {
    FunctionDescriptor function = findFunction(expr);
    if (function == null) {
      return false;
    }

    if ((StringUtils.equalsIgnoreCase(function.getName(), minFunction)) || (StringUtils.equalsIgnoreCase(function.getName(), maxFunction))) {
      ExpressionList parameters = ((FunctionExpression)expr).getArguments();
      if ((parameters == null) || (parameters.size() != 1) || (
        (!(parameters.get(0) instanceof ColumnReference)))) {
        return false;
      }
      if (!isSupported(function)) {
        return false;
      }
      candidates.add((FunctionExpression)expr);
      return true;
    }

    return false;
  }

  // Turns a query that only selects MIN/MAX of one column into a sorted subquery limited to one row.
  @Override
  protected QueryExpressionNode rewrite(QueryContext context)
    throws Exception
  {
    QueryExpressionNode queryExpr = context.getRequest().getConnection().getSelect();
    // Each early null here leaves the query unchanged. That happens for a non-QueryExpression2
    // select, any GROUP BY, ORDER BY or WHERE, more than one table, or a derived, joined, function
    // or temporary table.
    if (!(queryExpr instanceof QueryExpression2)) {
      return null;
    }
    if ((queryExpr.getGroupBy() != null) && (queryExpr.getGroupBy().size() > 0)) {
      return null;
    }
    if ((queryExpr.getOrderBy() != null) && (queryExpr.getOrderBy().size() > 0)) {
      return null;
    }

    QueryExpression2 queryExpr2 = (QueryExpression2)queryExpr;

    if (queryExpr2.getWhere() != null)
    {
      return null;
    }
    // Despite its name, this list comes from getTables, and it must hold exactly one entry.
    ExpressionList selectList = queryExpr2.getTables();
    if ((selectList == null) || (selectList.size() != 1)) {
      return null;
    }

    TableName tableName = queryExpr.getTable();
    if ((tableName.isDerived()) || (tableName.hasJoin()) || (tableName.isFunction()) || (tableName.isTemporary()))
    {
      return null;
    }

    // Every select column must pass isMinMaxCall, so a single plain column or other expression
    // makes the rule give up.
    for (ColumnExpression expr : queryExpr.getColumns()) {
      if (!isMinMaxCall(expr))
      {
        return null;
      }
    }

    ColumnReference basecolumn = null;
    FunctionExpression queryAgg = null;
    ExpressionList groupCurrent = null;

    for (FunctionExpression candidate : candidates) {
      ExpressionList parameters = candidate.getArguments();
      if ((parameters == null) || (parameters.size() > 1)) {
        return null;
      }
      ValueExpression arg = (ValueExpression)parameters.get(0);

      if (!(arg instanceof ColumnReference)) {
        return null;
      }

      ColumnReference column = (ColumnReference)arg;

      // The first candidate fixes the column and the function. Each later one must match both, so
      // MIN(a), MIN(a) AS x passes, while MIN(a), MAX(a) or MIN(a), MIN(b) returns null.
      if (basecolumn == null) {
        basecolumn = column;
        queryAgg = candidate;
      } else if ((!StringUtils.equalsIgnoreCase(basecolumn.getColumnName(), column
          .getColumnName())) || 
          (!StringUtils.equalsIgnoreCase(queryAgg.getName(), candidate.getName()))) {
        return null;
      }
      // Each aggregate becomes a plain column that keeps the aggregate's alias, so the subquery
      // selects the raw column once per aggregate.
      ColumnReference newColumn = new ColumnReference((TableName)tableName.clone(), column
        .getColumnName(), candidate.getAlias());
      if (groupCurrent == null)
        groupCurrent = new ExpressionList();
      groupCurrent.add(newColumn);
    }
    if (basecolumn == null) {
      return null;
    }

    boolean isMin = StringUtils.equalsIgnoreCase(queryAgg.getName(), minFunction);

    QueryExpression2 newSubquery = (QueryExpression2)queryExpr.clone();
    newSubquery.setColumns(groupCurrent);
    ColumnReference orderColumn = new ColumnReference((TableName)tableName.clone(), basecolumn
      .getColumnName());
    // Sorts ascending for MIN and descending for MAX. Together with the limit of 1 set below, the
    // single row returned holds the extreme value. For example, SELECT MIN(price) AS p FROM t
    // becomes SELECT MIN(p) FROM (SELECT price AS p FROM t ORDER BY price ASC LIMIT 1).
    OrderItem orderItem = new OrderItem(orderColumn, isMin ? SortOrder.Asc : SortOrder.Desc, true, false);

    ExpressionList orderList = new ExpressionList();
    orderList.add(orderItem);
    newSubquery.setOrderBy(orderList);
    newSubquery.setLimit(new ParameterInfo(DataType.NUMBER, "1"));

    ExpressionList outerSelectList = new ExpressionList();
    for (ColumnExpression column : (ExpressionList<ColumnExpression>)groupCurrent) {
      ExpressionList functionArgs = new ExpressionList();
      // The outer aggregate refers to each subquery column by its alias, not by the original
      // column name.
      functionArgs.add(new ColumnReference(column
        .getAlias()));
      outerSelectList.add(new FunctionExpression(isMin ? minFunction : maxFunction, functionArgs));
    }

    // The subquery takes the original table's alias, so the outer query uses the same alias as
    // before the rewrite.
    TableName subqueryName = new TableName(newSubquery, tableName
      .getAlias());

    QueryExpression2 parent = new QueryExpression2(queryExpr.getResolver());
    parent.setTable(subqueryName);
    parent.setColumns(outerSelectList);

    return parent;
  }

  @Override
  protected QueryResult createPlan(PlanContext planContext, QueryContext context, boolean clone)
    throws Exception
  {
    // Partial support runs a PartialMatcher and applies its matches to the result, then returns
    // null if the pattern is still unsupported. A state of None returns null at once. Every other
    // state falls through to the base plan.
    ProtocolRequest request = context.getRequest();
    QueryResult qr = planContext.checkSupport(request);
    switch (qr.getState()) {
    case Partial:
      PartialMatcher pattern = new PartialMatcher(request.getConnection().getSelect(), planContext
        .getProvider(), planContext.getOptions());

      pattern.match(qr, false);

      ExecModel.applyMatches(qr, pattern.getMatches());

      if (!pattern.isSupported())
        return null;
      break;
    case None:
      return null;
    }

    return super.createPlan(planContext, context, clone);
  }
}
