/*
 * The result of a SELECT over rows the driver already holds (the one row of DUAL). expand reads
 * each row of the source rows and evaluates the select list over it: a column that the resolver
 * knows takes the row's value, * gives every column of the rows, and any other item gives the
 * value that the SELECT of the item alone, without FROM, gives in the engine. When enabled, the
 * query is run on the connection instead. A WHERE clause is refused, as the rows are not filtered
 * here.
 */
package ObroVo;

import java.util.Vector;

class QueryExpander extends BaseCursor {
    private final CoreConnection connection;
    private final QueryExpressionNode query;
    private final ColumnAlterSpec rows;
    private ColumnResolver resolver;
    private ExpressionContext source;
    private boolean enabled = true;

    public QueryExpander(CoreConnection connection, QueryExpressionNode query, ColumnAlterSpec rows) {
        super(connection, null);
        this.connection = connection;
        this.query = query;
        this.rows = rows;
    }

    public void setResolver(ColumnResolver resolver) {
        this.resolver = resolver;
    }

    public void setSource(ExpressionContext source) {
        this.source = source;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void expand() throws Exception {
        if (this.enabled) {
            MetadataConnection metadata = this.connection.getConnectionChain();
            ConnectionSession session = metadata.prepare(new ProtocolRequest(new QueryExpression(this.query), 1));
            this.cursor = metadata.executeQuery(session, EmptyList.EMPTY, -1);
            return;
        }
        if (this.query.getWhere() != null) {
            throw Messages.create("Statement", "The rows of {0} cannot be filtered.", new Object[] { this.query.getTableName() });
        }
        ColumnMetadata[] rowColumns = this.rows.getColumns();
        Vector<ColumnMetadata> columns = new Vector<ColumnMetadata>();
        for (ColumnExpression item : this.query.getColumns()) {
            if (item instanceof AllColumnsExpression) {
                for (ColumnMetadata column : rowColumns) {
                    columns.add(column);
                }
            } else {
                String label = item.getLabel();
                columns.add(new ColumnMetadata(label, label));
            }
        }
        Vector result = new Vector();
        while (this.rows.next()) {
            Vector values = new Vector();
            for (ColumnExpression item : this.query.getColumns()) {
                if (item instanceof AllColumnsExpression) {
                    for (int i = 0; i < rowColumns.length; i++) {
                        values.add(this.rows.getValue(i));
                    }
                } else {
                    values.add(evaluate(item));
                }
            }
            result.add(values);
        }
        this.rows.close();
        this.columns = columns.toArray(new ColumnMetadata[columns.size()]);
        this.cursor = new CursorFactory(this.connection, null).setData(this.columns, result).build();
    }

    private Object evaluate(ValueExpression expression) throws Exception {
        if (expression instanceof ColumnReference && !((ColumnReference) expression).hasValue() && this.resolver != null) {
            int index = this.resolver.indexOf(((ColumnReference) expression).getName());
            if (index >= 0) {
                return this.rows.getValue(index);
            }
        }
        // any other item gives the value of the SELECT of the item alone, without FROM
        QueryExpression2 alone = new QueryExpression2(this.query.getResolver());
        ExpressionList<ColumnExpression> items = new ExpressionList<ColumnExpression>();
        items.add((ColumnExpression) expression);
        alone.setColumns(items);
        return new QueryDecomposer(alone, this.connection, null).run(null, 0, null).getRows().get(0)[0];
    }
}
