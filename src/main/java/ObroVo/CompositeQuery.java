package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A query made of parts that are run on their own and whose rows are combined; its columns are
 * those of the first part.
 */
public abstract class CompositeQuery extends QueryExpressionNode {
    private final List<QueryExpressionNode> parts = new ArrayList<QueryExpressionNode>();

    protected CompositeQuery() {
        super(null);
    }

    public void add(QueryExpressionNode part) {
        parts.add(part);
        if (parts.size() == 1) {
            this.resolver = part.getResolver();
        }
    }

    public List<QueryExpressionNode> getParts() {
        return parts;
    }

    @Override
    public TableName getTable() {
        return parts.isEmpty() ? null : parts.get(0).getTable();
    }

    @Override
    public ExpressionList<ColumnExpression> getColumns() {
        return parts.isEmpty() ? super.getColumns() : parts.get(0).getColumns();
    }

    @Override
    public boolean isUnion() {
        return true;
    }

    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        visitor.visit(this);
        for (QueryExpressionNode part : parts) {
            part.accept(visitor);
        }
    }

    protected void copyParts(CompositeQuery copy) {
        copy.copyFrom(this);
        for (QueryExpressionNode part : parts) {
            copy.add((QueryExpressionNode) part.clone());
        }
    }
}
