/*
 * Filter whose candidate result set is accepted only when its column count equals expectedType,
 * whose results load into a RowMapValue, and whose rows become lists of bound parameters.
 * newInstance passes expectedType on, so copies keep the same check. SQL text is not offered, and
 * getSql always throws.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TypedRowSource extends InFilter {
    /**
     * Compared with the column count of each candidate result set in isValidResultSet.
     */
    private int expectedType;

    TypedRowSource(MetadataRequest request, String name, ExpressionNode parent, boolean init, IndexDefinition index, EvalContext context, int type) {
        super(request, name, parent, init, index, context);
        this.expectedType = type;
    }

    @Override
    protected QuerySource newInstance(MetadataRequest request, String name, ExpressionNode parent, boolean init, IndexDefinition index, EvalContext context) {
        return new TypedRowSource(request, name, parent, init, index, context, expectedType);
    }

    @Override
    protected boolean isValidResultSet(ColumnAlterSpec rs) throws Exception {
        return rs.getColumnCount() == expectedType;
    }

    @Override
    protected SqlValue createResults(ColumnAlterSpec rs) throws Exception {
        RowMapValue rowset = new RowMapValue(getSettings());
        rowset.load(rs, getSettings());
        return rowset;
    }

    @Override
    public String getSql() throws Exception {
        throw new java.sql.SQLFeatureNotSupportedException("Method not supported");
    }

    @Override
    protected List<List<ValueExpression>> buildParameters() throws Exception {
        // Returns null for an empty rowset. The map's keys are the rows, and each value becomes
        // one parameter: NULL values are bound as NULL and others are formatted by the settings'
        // formatter and bound as STRING, e.g. a row of 5 and NULL gives a STRING holding the
        // formatted 5, then a NULL.
        RowMapValue rowset = (RowMapValue) getResults();
        if (rowset.size() == 0) return null;
        List arguments = new ArrayList();
        Iterator it = rowset.keySet().iterator();
        while (it.hasNext()) {
            RowTuple row = (RowTuple) it.next();
            List params = new ArrayList();
            Iterator itValue = row.iterator();
            while (itValue.hasNext()) {
                SqlValue value = (SqlValue) itValue.next();
                if (value.isNull())
                    params.add(new ParameterInfo(new BoundParameter(DataType.NULL, "NULL")));
                else {
                    String paramValue = getSettings().getFormatter(false).format(value.getValue());
                    params.add(new ParameterInfo(new BoundParameter(DataType.STRING, paramValue)));
                }
            }
            arguments.add(params);
        }
        return arguments;
    }
}
