package ObroVo;

/**
 * Collects the tables that a statement names, in the order the statement visits them.
 */
class TableCollector implements StatementVisitor2 {

    private final ExpressionList<TableName> tables = new ExpressionList<TableName>();

    public static ExpressionList<TableName> collect(JoinQueryExpression statement) throws Exception {
        TableCollector collector = new TableCollector();
        if (statement != null) {
            statement.accept(collector);
        }
        return collector.tables;
    }

    @Override
    public void visit(TableName table) throws ConnectorException2 {
        if (table != null) {
            this.tables.add(table);
        }
    }

    @Override
    public void visit(JoinQueryExpression join) throws ConnectorException2 {
    }

    @Override
    public void visit(ColumnExpression columnReference) throws ConnectorException2 {
    }

    @Override
    public void visit(AbstractTask column) throws ConnectorException2 {
    }

    @Override
    public void visit(QueryExpressionNode select) throws ConnectorException2 {
    }
}
