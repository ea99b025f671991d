/*
 * Visitor that gives generated aliases to unaliased items in the select list: literals, wrapped
 * expressions and NamedEntry items. One counter serves the visitor's whole lifetime, so aliases
 * run Column0, Column1 and onward across every column visited. A parameter literal takes its
 * parameter name, minus the first two characters, and does not use the counter.
 */
package ObroVo;

public class UnnamedColumnNamer extends QueryVisitor
{
    public UnnamedColumnNamer()
    {
        columnCounter = 0;
    }

    @Override
    protected ColumnExpression visitColumn(ColumnExpression oraclecolumnunit)
            throws Exception
    {
        // Columns outside the select list are never renamed.
        if (clause != QueryClause.COLUMNS)
            return oraclecolumnunit;
        if (oraclecolumnunit instanceof LiteralExpression)
        {
            LLiteralChecker oracleliteralchecker = new LLiteralChecker();
            String s = null;
            // An aliased literal falls through to the checks below, which all need a null alias,
            // so it comes back unchanged.
            if (null == oraclecolumnunit.getAlias())
            {
                if (oracleliteralchecker.isParameterLiteral(oraclecolumnunit))
                    s = ((ParameterInfo) oraclecolumnunit.getValueExpression()).getName().substring(2);
                else
                    s = "Column" + columnCounter++;
                LiteralExpression oracleliteralunit = (LiteralExpression) oraclecolumnunit;
                return new LiteralExpression(s, (ParameterInfo) oracleliteralunit.getValueExpression());
            }
        }
        if ((oraclecolumnunit instanceof ExpressionWrapper) && null == oraclecolumnunit.getAlias())
        {
            String alias = "Column" + columnCounter++;
            ExpressionWrapper oraclecolumncastunit = (ExpressionWrapper) oraclecolumnunit;
            return new ExpressionWrapper(alias, (NestedExpression) oraclecolumncastunit.getSource());
        }
        if ((oraclecolumnunit instanceof NamedEntry) && null == oraclecolumnunit.getAlias())
        {
            String alias = "Column" + columnCounter++;
            NamedEntry oracletableunit = (NamedEntry) oraclecolumnunit;
            return new NamedEntry(alias, (MetadataRequest) oracletableunit.getValueExpression());
        }
        // Already aliased or other column kinds are returned as they are.
        return oraclecolumnunit;
    }

    private int columnCounter;
}
