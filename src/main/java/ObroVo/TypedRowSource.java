package ObroVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TypedRowSource extends InFilter {
    private int expectedType;

    TypedRowSource(MetadataRequest request, String name, ExpressionNode parent, boolean init, IndexDefinition index, EvalContext context, int type) {
        super(request, name, parent, init, index, context);
        this.expectedType = type;
    }

    @Override
    protected QuerySource createCopy(MetadataRequest request, String name, ExpressionNode parent, boolean init, IndexDefinition index, EvalContext context) {
        return new TypedRowSource(request, name, parent, init, index, context, expectedType);
    }

    @Override
    protected boolean hasSingleColumn(ColumnAlterSpec rs) throws Exception {
        return rs.getColumnCount() == expectedType;
    }

    @Override
    protected SqlValue fetchResult(ColumnAlterSpec rs) throws Exception {
        RowMapValue rowset = new RowMapValue(getQueryContext());
        rowset.load(rs, getQueryContext());
        return rowset;
    }

    @Override
    protected String getSql() throws Exception {
        throw new NotSupportedSqlException("Method not supported");
    }

    @Override
    protected List<List<ValueExpression>> collectValues() throws Exception {
        RowMapValue rowset = (RowMapValue) getResult();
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
                    String paramValue = getQueryContext().getFormatter(false).format(value.getValue());
                    params.add(new ParameterInfo(new BoundParameter(DataType.STRING, paramValue)));
                }
            }
            arguments.add(params);
        }
        return arguments;
    }
}
