/*
 * Replaces column references in a visited expression with bound parameters built from matching
 * insert values, and records which insert values were used. A column matches an insert target
 * column only when both have a table and their table aliases and column aliases are equal,
 * ignoring case. The first match in list order wins. allMatched then tells whether every insert
 * value replaced at least one column.
 */
package ObroVo;

import java.util.List;

class MatchedColumnRewriter extends QueryVisitor
{
    private List<InsertValue> columns;
    /**
     * One slot per insert value, in list order; a slot is set to 1 once that value has replaced a
     * column.
     */
    private int[] matched;

    public MatchedColumnRewriter(InsertValues inserted)
    {
        columns = inserted.getValues();
        matched = new int[columns.size()];
    }

    @Override
    protected ValueExpression visitExpression(ValueExpression node)
        throws Exception
    {
        if (node instanceof ColumnExpression)
        {
            ColumnExpression column = (ColumnExpression)node;

            if (column.getTable() != null)
            {
                for (int index = 0; index < columns.size(); ++index)
                {
                    InsertValue pair = columns.get(index);
                    ValueExpression subExpr = pair.getTarget().getExpression();

                    if (subExpr instanceof ColumnExpression)
                    {
                        ColumnExpression subColumn = (ColumnExpression)subExpr;

                        if (subColumn.getTable() != null)
                        {
                            String subName =
                                subColumn.getTable().getAlias();
                            String columnName = subColumn.getAlias();

                            if (StringUtils.equalsIgnoreCase(
                                subName, column.getTable().getAlias())
                                && StringUtils.equalsIgnoreCase(
                                    columnName, column.getAlias()))
                            {
                                // The value is read with a null argument and rebuilt as a new
                                // bound parameter from its SQL type and object.
                                Value value = pair.getValue(null);
                                ParameterInfo param =
                                    new ParameterInfo(new BoundParameter(
                                        value.getSqlType(), value.getObject(), null));
                                matched[index] = 1;
                                return param;
                            }
                        }
                    }
                }
            }
        }

        // Columns without a table, columns with no match and all other nodes get the default
        // visit.
        return super.visitExpression(node);
    }

    public boolean allMatched()
    {
        for (int index = 0; index < matched.length; ++index)
        {
            // With an empty insert list there are no slots, so the method returns true.
            if (matched[index] == 0) return false;
        }

        return true;
    }
}
