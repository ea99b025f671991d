/*
 * Declares one visit overload per node type, also covering AbstractTask and QueryExpressionNode; Java
 * picks the overload from the argument's static type.
 */
package ObroVo;

/**
 * Implementers of this interface can visit the table, join and column
 * references of a statement.
 */
public interface StatementVisitor2 {

    void visit(TableName table) throws ConnectorException2;

    void visit(JoinQueryExpression join) throws ConnectorException2;

    void visit(ColumnExpression columnReference) throws ConnectorException2;

    void visit(AbstractTask column) throws ConnectorException2;

    void visit(QueryExpressionNode select) throws ConnectorException2;
}
