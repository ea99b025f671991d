/*
 * Runs a query that another statement built, as a statement of its own on the same connection,
 * without repeating the capability checks of its caller. The expression context (setContext) goes
 * with the request as its "ExpressionContext" attribute. Unless it streams, the rows are read into
 * memory before the result is returned.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class QueryRunner extends CrmBaseStatement {
    private final boolean streaming;
    private ExpressionContext context;

    public QueryRunner(boolean streaming) {
        this.streaming = streaming;
        this.restricted = false;
    }

    public void setContext(ExpressionContext context) {
        this.context = context;
    }

    @Override
    protected ConnectionSession createResult(MetadataConnection metadata, ProtocolRequest request) throws Exception {
        if (this.context != null) {
            Hashtable<String, Object> attributes = request.getAttributes() == null
                    ? new Hashtable<String, Object>() : request.getAttributes();
            attributes.put("ExpressionContext", this.context);
            request.setAttributes(attributes);
        }
        return super.createResult(metadata, request);
    }

    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        ColumnAlterSpec result = openResultSet();
        if (this.streaming || result == null) {
            return result;
        }
        try {
            ColumnMetadata[] columns = result.getColumns();
            List<Object[]> rows = new ArrayList<Object[]>();
            while (result.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = result.getValue(i);
                }
                rows.add(row);
            }
            return new CachedResultSet(columns, rows);
        } finally {
            result.close();
        }
    }
}
