package ObroVo;

public class SelectedItemListFormatter
{
    public String format(JoinQueryExpression qexpr) throws CoreException
    {
        StringBuffer buffer = new StringBuffer(200);

        if (qexpr instanceof BinaryValue)
        {
            ColumnExpression[] items = ((BinaryValue)qexpr).getColumns();

            for (int i = 0; i < items.length; i++)
            {
                boolean findColumn = false;

                if (items[i].isColumn())
                {
                    findColumn = true;
                }
                else if (items[i].isParameter())
                {
                    ParameterInfo paraExpr = (ParameterInfo)items[i].getParameter();

                    if (paraExpr == null || paraExpr.getValue() == null)
                    {
                        findColumn = true;
                    }
                }

                if (findColumn)
                {
                    if (buffer.length() > 0)
                    {
                        buffer.append(",");
                    }

                    buffer.append(items[i].getName());
                }
            }
        }

        return buffer.toString();
    }
}
