/*
 * Chained query rewriter. For a SELECT with exactly one INNER join and a WHERE built only from AND
 * nodes, it repeats each comparison of a FROM-table column against a constant on the matching
 * joined column and ANDs it in. The column mapping comes from running AliasCollector over the
 * join. Any failure is logged, and the query then goes on unchanged to the next rewriter.
 */
package ObroVo;

import java.util.Hashtable;
import java.util.Iterator;

final class JoinConditionRewriter extends ExpressionRewriter
{
    public JoinConditionRewriter(ExpressionRewriter next)
    {
        super(next);
    }

    @Override
    public QueryExpression rewrite(QueryExpression oraclequeryunit)
    {
        try
        {
            // On an exception this assignment is skipped, so the input query is passed on.
            oraclequeryunit = addJoinFilter(oraclequeryunit);
        }
        catch (Exception exception)
        {
            if (logger != null)
                logger.logMessage(2, name, StringUtils.getMessage(exception));
        }
        if (next != null)
            return next.rewrite(oraclequeryunit);
        else
            return oraclequeryunit;
    }

    private QueryExpression addJoinFilter(QueryExpression oraclequeryunit)
            throws Exception
    {
        ExpressionList oraclejoindefinitions = oraclequeryunit.getSelect().getJoins();
        // Only queries with exactly one join qualify.
        if (oraclejoindefinitions.size() != 1)
            return oraclequeryunit;
        if (((JoinDefinition) oraclejoindefinitions.get(0)).getJoinType() != JoinType.INNER)
            return oraclequeryunit;
        AbstractTask oracleconditionunit = oraclequeryunit.getSelect().getWhere();
        // Only a non-AND LogicalFilter node rejects the tree; any other leaf passes, so
        // comparisons that don't qualify are just ignored later.
        if (oracleconditionunit == null || !isConjunctionOfComparisons(oracleconditionunit))
            return oraclequeryunit;
        TableName from = oraclequeryunit.getSelect().getTable();
        AliasCollector emitter = new AliasCollector(from);
        ((JoinDefinition) oraclejoindefinitions.get(0)).accept(emitter);
        // Maps FROM-table column names to the ColumnReference that stands for them in the join.
        Hashtable aliases = emitter.getAliases();
        ExpressionList filters = new ExpressionList();
        // Comparisons are collected from the original WHERE before the loop grows it, so added
        // conditions are never scanned again.
        collectComparisons(oracleconditionunit, filters);
        ComparisonCondition comp;
        // The update clause runs after each body step and wraps the growing condition: WHERE A.x =
        // 5 with x mapped to B.y becomes (A.x = 5) AND (B.y = 5).
        for (Iterator it = filters.iterator(); it.hasNext(); oracleconditionunit = addMatchingCondition(oracleconditionunit, from.getName(), comp, aliases))
            comp = (ComparisonCondition) it.next();

        oraclequeryunit.getSelect().setWhere(oracleconditionunit);
        return oraclequeryunit;
    }

    private AbstractTask addMatchingCondition(AbstractTask oracleconditionunit, String s, ComparisonCondition oraclecomparisonfilter, Hashtable hashtable)
    {
        if (oraclecomparisonfilter.getLeft() instanceof ColumnReference)
        {
            if (oraclecomparisonfilter.getRight().isConstant())
            {
                ColumnReference value = (ColumnReference) oraclecomparisonfilter.getLeft();
                // The table match ignores case, but the Hashtable lookup on the column name is
                // case-sensitive; only column-on-left, constant-on-right comparisons reach this
                // point.
                if (StringUtils.equalsIgnoreCase(s, value.getTableName()) && hashtable.containsKey(value.getColumnName()))
                {
                    ColumnReference column = (ColumnReference) hashtable.get(value.getColumnName());
                    // Both operands are cloned, so the new comparison shares no nodes with the
                    // original one.
                    oracleconditionunit = new LogicalFilter(oracleconditionunit, LogicalOperator.And, oraclecomparisonfilter.withOperands((ColumnExpression) column.clone(), (ValueExpression) oraclecomparisonfilter.getRight().clone()));
                }
            }
        }
        return oracleconditionunit;
    }

    private void collectComparisons(ValueExpression oracleconditionunit, ExpressionList oraclefilterlist)
    {
        if (oracleconditionunit instanceof LogicalFilter)
        {
            LogicalFilter filter = (LogicalFilter) oracleconditionunit;
            collectComparisons(filter.getLeft(), oraclefilterlist);
            collectComparisons(filter.getRight(), oraclefilterlist);
        }
        else if (oracleconditionunit instanceof ComparisonCondition)
            oraclefilterlist.add((ComparisonCondition) oracleconditionunit);
    }

    private boolean isConjunctionOfComparisons(ValueExpression oracleconditionunit)
    {
        if (oracleconditionunit instanceof LogicalFilter)
        {
            LogicalFilter conditionunit = (LogicalFilter) oracleconditionunit;
            if (conditionunit.getOperator() != LogicalOperator.And)
                return false;
            else
                return isConjunctionOfComparisons(conditionunit.getLeft()) && isConjunctionOfComparisons(conditionunit.getRight());
        }
        else
            return true;
    }
}
