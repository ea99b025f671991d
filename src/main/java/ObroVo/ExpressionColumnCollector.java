/*
 * Walks a condition tree recursively and gathers the column references it reaches into one list,
 * in visit order. collectColumns enters through collectCondition. Conditions pass their operands
 * to collectExpression, and expressions pass column-type nodes to collectNode. Subqueries inside
 * comparisons go through collectStatement, which walks the select columns, the WHERE condition and
 * the FROM tables with their join chains. The list is the only shared state: it is passed down and
 * appended to, duplicates are kept, and node types no branch matches add nothing.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

class ExpressionColumnCollector
{
  /**
   * Only ColumnReference leaves are added; functions, named entries and wrappers are unwrapped, so
   * a call such as f(a, b) adds a, then b, in argument order.
   */
  private static void collectNode(List<ColumnExpression> columns, ColumnExpression node)
  {
    if(node instanceof FunctionExpression)
    {
      FunctionExpression fct = (FunctionExpression) node;
      ExpressionList<ValueExpression> params = fct.getArguments();

      for( ValueExpression par : params)
      {
        collectExpression(columns, par);
      }
    }
    else if (node instanceof NamedEntry || node instanceof ExpressionWrapper)
    {
      collectExpression(columns, node.getValueExpression());
    }
    else if(node instanceof ColumnReference)
    {
      columns.add(node);
    }
  }

  /**
   * Collects from the table expression first, then, if there is a join, from its condition, the
   * joined table and its extra join columns. The joined table recurses down the join chain, so for
   * A join B join C the parts of A come before those of B and C.
   */
  private static void collectFromClause(List<ColumnExpression> columns, TableName n)
  {
    collectExpression(columns, n.getTableExpression());
    JoinDefinition j = n.getJoin();

    if (j != null)
    {
      collectExpression(columns, j.getCondition());
      collectFromClause(columns, j.getTable());

      ValueExpression[] extJoinCols = j.getColumns();

      for( ValueExpression c : extJoinCols)
      {
        collectExpression(columns, c);
      }
    }
  }

  /**
   * Statement types other than these two add nothing.
   */
  private static void collectStatement(List<ColumnExpression> columns, QueryExpressionNode stmt)
  {
    if (stmt instanceof ConditionalStatement)
    {
      ConditionalStatement expr = (ConditionalStatement)stmt;

      collectExpression(columns, expr.getExpression());
      collectCondition(columns, expr.getCondition());
    }
    else if(stmt instanceof QueryExpression2)
    {
      QueryExpression2 sd = (QueryExpression2) stmt;
      ExpressionList<ColumnExpression> toColumns = sd.getColumns();

      for(ColumnExpression crit : toColumns)
      {
        collectNode(columns, crit);
      }

      // The WHERE condition is visited after the select columns and before the tables, which fixes
      // the order of the result list.
      collectCondition(columns, sd.getWhere());

      ExpressionList<TableName> fromTbls = sd.getTables();

      for(TableName tab : fromTbls)
      {
        collectFromClause(columns, tab);
      }
    }
  }

  /**
   * Dispatches on the runtime type, so the order of the instanceof tests decides the branch when a
   * node matches more than one; a null expression matches none and is ignored.
   */
  private static void collectExpression(List<ColumnExpression> columns, ValueExpression expr)
  {
    if(expr instanceof ColumnExpression)
    {
      collectNode(columns, (ColumnExpression)expr);
    }
    else if(expr instanceof MetadataRequest)
    {
      collectExpression(columns, ((MetadataRequest) expr).getExpression());
    }
    else if(expr instanceof BinaryExpression)
    {
      collectExpression(columns, ((BinaryExpression) expr).getLeft());
      collectExpression(columns, ((BinaryExpression) expr).getRight());
    }
    else if(expr instanceof AbstractTask)
    {
      // An embedded condition re-enters collectCondition, so conditions and expressions can nest
      // to any depth.
      collectCondition(columns, (AbstractTask) expr);
    }
    else if(expr instanceof CompositeNode)
    {
      ValueExpression[] subexprs = ((CompositeNode) expr).getChildren();

      for(ValueExpression expr2: subexprs)
      {
        collectExpression(columns, expr2);
      }
    }
  }

  private static void collectCondition(List<ColumnExpression> columns, AbstractTask crit)
  {
    ValueExpression value;

    if(crit instanceof LogicalFilter)
    {
      LogicalFilter log = (LogicalFilter)crit;
      collectExpression(columns, log.getLeft());
      collectExpression(columns, log.getRight());
    }
    else if(crit instanceof NegatedComparison)
    {
      collectCondition(columns, ((NegatedComparison)crit).getCondition());
    }
    else if(crit instanceof NestedCondition)
    {
      collectCondition(columns, ((NestedCondition) crit).getCondition());
    }
    else if(crit instanceof RowSourceNode)
    {
      RowSourceNode ne = (RowSourceNode)crit;

      collectExpression(columns, ne.getLeft());
      // The right side, when present, is cast to MetadataRequest and only its inner expression is
      // walked.
      value = ne.getRight();

      if(value != null)
      {
        collectExpression(columns, ((MetadataRequest)value).getExpression());
      }
    }
    else if(crit instanceof ComparisonCondition)
    {
      ComparisonCondition comp = (ComparisonCondition)crit;

      // When the left side is null, neither side is walked, but the subquery still is.
      if(comp.getLeft() != null)
      {
        collectExpression(columns, comp.getLeft());

        // the right-hand side of a PREDICT TRUE condition is not collected
        if(!StringUtils.equalsIgnoreCase("PREDICT TRUE", comp.getOperatorText()))
        {
          collectExpression(columns, comp.getRight());
        }
      }

      // A null subquery matches no branch in collectStatement and adds nothing.
      collectStatement(columns, comp.getSubquery());
    }
  }

  /**
   * Returns a new list for each call; a root that matches no condition type yields an empty list.
   */
  public static List<ColumnExpression> collectColumns(AbstractTask rootCriterion)
  {
    List<ColumnExpression> list = new ArrayList<>();
    collectCondition(list, rootCriterion);
    return list;
  }
}
