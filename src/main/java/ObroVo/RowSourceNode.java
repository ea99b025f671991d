/*
 * Comparison condition whose right side is a MetadataRequest built from a query node; it keeps
 * that node and an ordered flag, dispatches itself to a visitor's visit, and clones by rebuilding
 * from the same left operand, node, flag and operator.
 */
package ObroVo;

public final class RowSourceNode extends ComparisonCondition {

    private final boolean ordered;
    private final QueryExpressionNode source;

    public RowSourceNode(ValueExpression tableRef, QueryExpressionNode node, boolean ordered, ComparisonOperator joinType) {
        super(tableRef, joinType, new MetadataRequest(node));
        this.source = node;
        this.ordered = ordered;
    }

    public boolean isEmpty() {
        return false;
    }

    @Override
    public void accept(StatementVisitor2 value) throws Exception {
        value.visit(this);
    }

    public QueryExpressionNode getSource() {
        return this.source;
    }

    public boolean isOrdered() {
        return this.ordered;
    }

    @Override
    public Object clone() {
        return new RowSourceNode(this.getLeft(), this.getSource(), this.isOrdered(), this.getOperator());
    }
}
