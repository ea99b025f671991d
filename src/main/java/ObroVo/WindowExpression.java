package ObroVo;

import java.util.List;

/**
 * The base of the nodes that compute a value over a window of rows (aggregate and window
 * functions): evaluateWindow computes the value for a row, and computeValue also stores it at
 * the node's position of the row. The arguments are the node's children.
 */
public abstract class WindowExpression extends AbstractNode {
    protected WindowExpression(String name, Expression scope) {
        super(name, null);
        setScope(scope);
    }

    protected abstract Value evaluateWindow(Row row) throws Exception;

    /**
     * Computes the value for the row and keeps it at the node's position of the row.
     */
    public Value computeValue(Row row) throws Exception {
        Value v = evaluateWindow(row);
        if (row != null && getIndex() >= 0) {
            row.set(getIndex(), v);
        }
        return v;
    }

    /**
     * True when the value computed for a row may be shared with the other rows instead of copied.
     */
    public boolean isInPlace() {
        return false;
    }

    public boolean isAggregate() {
        return false;
    }

    /**
     * True when the node aggregates over the rows of a group.
     */
    public boolean isGrouped() {
        return isAggregate();
    }

    public boolean isNonDeterministic() {
        return !isDeterministic();
    }

    public String getAlias() {
        return getName();
    }

    public List<ExpressionNode> getArguments() {
        return getChildren();
    }

    /**
     * Puts the new argument in the place of the old one, removes the old one when there is no new
     * one, and adds the new one when there is no old one.
     */
    public void updateArgument(ExpressionNode oldArgument, ExpressionNode newArgument) {
        if (oldArgument == null) {
            addChild(newArgument);
        } else if (newArgument == null) {
            getChildren().remove(oldArgument);
        } else {
            replaceChild(oldArgument, newArgument);
        }
    }

    public Expression[] getSubExpressions() {
        return getChildren().toArray(new Expression[0]);
    }

    protected ColumnMetadata buildResultType(int type, int subType) {
        return getColumnMetadata(type, subType);
    }

    @Override
    public ColumnMetadata getMetadata(int position, int column) {
        return buildResultType(position, column);
    }

    @Override
    public Value evaluate(Row row) throws Exception {
        Value stored = row == null || getIndex() < 0 ? null : row.getValue(getIndex());
        return stored != null ? stored : evaluateWindow(row);
    }
}
