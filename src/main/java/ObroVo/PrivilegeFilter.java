/*
 * Picks column references inside an expression and requalifies them against the alias of a derived
 * table. accepts takes column references and refuses an all-columns node that is a COUNT argument.
 * replace changes nothing when the subquery has a GROUP BY. Otherwise it requalifies a nested
 * reference, and resolves a top-level reference by alias against the subquery's columns.
 */
package ObroVo;

final class PrivilegeFilter
        implements NodeReplacer
    {
        private final TableName context;

        public PrivilegeFilter(TableName name)
        {
            context = name;
        }

        @Override
        public boolean accepts(ValueExpression node,
            ValueExpression parent)
        {
            if (node instanceof AllColumnsExpression)
            {
                if (parent instanceof FunctionExpression)
                {
                    FunctionExpression function =
                        (FunctionExpression)parent;

                    if (StringUtils.equalsIgnoreCase(
                        "COUNT", function.getName()))
                    {
                        return false;
                    }
                }
            }

            return node instanceof ColumnReference;
        }

        @Override
        public ValueExpression replace(
            ValueExpression expr,
            ValueExpression parent)
        {
            // Any GROUP BY in the subquery leaves the expression as it is.
            if (context.getSubquery().getGroupBy().size() > 0)
            {
                return expr;
            }

            ColumnReference ref = (ColumnReference)expr;

            // A reference that has a parent is only requalified with the context alias and is not
            // resolved against the subquery.
            if (parent != null)
            {
                return (new ColumnBuilder()).expression(expr)
                    .table(new TableName(context.getAlias())
                    ).build();
            }

            for (ColumnExpression item
                : context.getSubquery().getColumns())
            {
                if (StringUtils.equalsIgnoreCase(
                    ref.getAlias(), item.getAlias()))
                {
                    // Function columns are copied with their aliases replaced recursively through
                    // this filter; plain columns are requalified with the context alias.
                    if (item instanceof FunctionExpression)
                    {
                        return JoinBuilder.replaceAliases(
                            item, null, this);
                    }
                    else
                    {
                        return (new ColumnBuilder()).expression(item)
                            .table(new TableName(
                                context.getAlias()))
                            .build();
                    }
                }
            }

            // When no subquery column matches, the original reference is requalified.
            return (new ColumnBuilder()).expression(expr)
                .table(new TableName(context.getAlias())
                ).build();
        }
    }
