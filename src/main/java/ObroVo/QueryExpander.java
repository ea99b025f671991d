/*
 * The result of a SELECT over rows the driver already holds (the one row of DUAL). expand reads
 * each row of the source rows and evaluates the select list over it: a column that the resolver
 * knows takes the row's value, * gives every column of the rows, a function call is evaluated with
 * the functions of the expression context (setSource) on the values of its arguments, and any other
 * item gives its value. When enabled, the query is run on the connection instead. A WHERE clause is
 * refused, as the rows are not filtered here.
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
                String label = item.hasAlias() ? item.getAlias() : item.getName();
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
        if (expression instanceof FunctionExpression) {
            FunctionExpression call = (FunctionExpression) expression;
            ExpressionList<ValueExpression> arguments = call.getArguments();
            Object[] values = new Object[arguments == null ? 0 : arguments.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = evaluate(arguments.get(i));
            }
            ExpressionContext context = this.source != null ? this.source : this.connection.getResponseReader();
            FunctionDescriptor function = FunctionCompiler.INSTANCE.compile(call).bind(context);
            return function.invoke(new FunctionEvaluator.Session(context), values);
        }
        if (expression instanceof ColumnReference && !((ColumnReference) expression).hasValue() && this.resolver != null) {
            int index = this.resolver.indexOf(((ColumnReference) expression).getName());
            if (index >= 0) {
                return this.rows.getValue(index);
            }
        }
        return expression.getParameter().getValue();
    }
}
