/*
 * Builds a comma-separated list of selected column names; the result is an empty string when the
 * expression is not a BinaryValue.
 */
package ObroVo;

public class SelectedItemListFormatter
{
    public String format(JoinQueryExpression qexpr) throws ConnectorException2
    {
        StringBuffer buffer = new StringBuffer(200);

        if (qexpr instanceof BinaryValue)
        {
            ColumnExpression[] items = ((BinaryValue)qexpr).getColumns().toArray(new ColumnExpression[0]);

            for (int i = 0; i < items.length; i++)
            {
                // An item is listed when it is a ColumnReference, or a parameter item whose
                // ParameterInfo is null or has no parameter. All other items are skipped, so a
                // reference a, another kind of item f and a reference c give "a,c".
                boolean findColumn = false;

                if (items[i] instanceof ColumnReference)
                {
                    findColumn = true;
                }
                else if (items[i].isParameter())
                {
                    ParameterInfo paraExpr = (ParameterInfo)items[i].getValueExpression();

                    if (paraExpr == null || !paraExpr.hasParameter())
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
