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
        if (clause != QueryClause.COLUMNS)
            return oraclecolumnunit;
        if (oraclecolumnunit instanceof LiteralExpression)
        {
            LLiteralChecker oracleliteralchecker = new LLiteralChecker();
            String s = null;
            if (null == oraclecolumnunit.getAlias())
            {
                if (oracleliteralchecker.isParameterLiteral(oraclecolumnunit))
                    s = ((ParameterInfo) oraclecolumnunit.getValueExpression()).getName().substring(2);
                else
                    s = "Column" + columnCounter++;
                LiteralExpression oracleliteralunit = (LiteralExpression) oraclecolumnunit;
                return new LiteralExpression(s, (ParameterInfo) oracleliteralunit.getExpression());
            }
        }
        if ((oraclecolumnunit instanceof AlbWrapper) && null == oraclecolumnunit.getAlias())
        {
            String s1 = "Column" + columnCounter++;
            AlbWrapper oraclecolumncastunit = (AlbWrapper) oraclecolumnunit;
            return new AlbWrapper(s1, (WrappedExpression) oraclecolumncastunit.getExpression());
        }
        if ((oraclecolumnunit instanceof NamedEntry) && null == oraclecolumnunit.getAlias())
        {
            String s2 = "Column" + columnCounter++;
            NamedEntry oracletableunit = (NamedEntry) oraclecolumnunit;
            return new NamedEntry(s2, (MetadataRequest) oracletableunit.getExpression());
        }
        return oraclecolumnunit;
    }

    private int columnCounter;
}
