/*
 * Builds a column list from the statement's columns for the given schema, keeping only currency
 * columns.
 */
package ObroVo;

public class TableColumnLister implements ColumnSource {

    @Override
    public ExpressionList<ColumnExpression> resolveColumns(SchemaSource aSchema, CrmBaseStatement aStatement) throws Exception {

        ExpressionList<ColumnExpression> retval = new ExpressionList();
        for (ColumnMetadata currentColumn : aStatement.getColumnInfos(aSchema)) {

            String columnName = currentColumn.getColumnName();
            if (currentColumn.isCurrency()) {
                // The column name is passed as both arguments; a statement with no currency
                // columns yields an empty list.
                ColumnReference currencyColumn = new ColumnReference(columnName, columnName);
                retval.add(currencyColumn);
            }

        }
        return retval;

    }

}
