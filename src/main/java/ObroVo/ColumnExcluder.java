package ObroVo;

/**
 * Drops from a statement's WHERE the conditions on columns that the source does not have (the
 * catalog or the schema column when the source knows only one of the two), so that a filter on
 * such a column does not remove every row. A condition under an OR goes with the whole OR, so the
 * result never holds fewer rows than the original filter allowed.
 */
class ColumnExcluder {

    private final String[] columnNames;

    public ColumnExcluder(String[] columnNames) {
        this.columnNames = columnNames;
    }

    public void apply(QueryExpression statement) {
        QueryExpressionNode select = statement == null ? null : statement.getSelect();
        if (select != null && select.getWhere() != null) {
            select.setWhere(strip(select.getWhere()));
        }
    }

    /**
     * The condition without the parts on excluded columns; null when nothing is left.
     */
    private AbstractTask strip(AbstractTask condition) {
        if (condition instanceof ComparisonCondition) {
            ValueExpression left = ((ComparisonCondition) condition).getLeft();
            if (left instanceof ColumnReference && isExcluded(((ColumnReference) left).getColumnName())) {
                return null;
            }
            return condition;
        }
        if (condition instanceof LogicalFilter) {
            LogicalFilter filter = (LogicalFilter) condition;
            if (!(filter.getLeft() instanceof AbstractTask) || !(filter.getRight() instanceof AbstractTask)) {
                return condition;
            }
            AbstractTask left = strip((AbstractTask) filter.getLeft());
            AbstractTask right = strip((AbstractTask) filter.getRight());
            if (filter.getOperator() == LogicalOperator.And) {
                if (left == null) {
                    return right;
                }
                if (right == null) {
                    return left;
                }
            } else if (left == null || right == null) {
                return null;
            }
            if (left == filter.getLeft() && right == filter.getRight()) {
                return condition;
            }
            return new LogicalFilter(left, filter.getOperator(), right);
        }
        return condition;
    }

    private boolean isExcluded(String columnName) {
        for (String name : this.columnNames) {
            if (name.equalsIgnoreCase(columnName)) {
                return true;
            }
        }
        return false;
    }
}
