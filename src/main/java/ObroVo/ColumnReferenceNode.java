package ObroVo;

/**
 * A node that reads a column (or the value of a column expression) of the rows: the expression it
 * stands for, the table it reads and, once resolved, the position of the column in the rows.
 */
public class ColumnReferenceNode extends AbstractNode {
    private final ValueExpression expression;

    public ColumnReferenceNode(ValueExpression expression, ExpressionNode parent, TableName table) {
        super(expression instanceof ColumnExpression ? ((ColumnExpression) expression).getName() : String.valueOf(expression), parent);
        this.expression = expression;
        setTable(table);
    }

    /**
     * The expression of the column.
     */
    public ValueExpression getExpression() {
        return expression;
    }

    public String getColumnName() {
        return expression instanceof ColumnExpression ? ((ColumnExpression) expression).getColumnName() : String.valueOf(expression);
    }

    public String getAlias() {
        return expression instanceof ColumnExpression ? ((ColumnExpression) expression).getAlias() : null;
    }

    @Override
    public String getLabel() {
        return expression instanceof ColumnExpression ? ((ColumnExpression) expression).getLabel() : String.valueOf(expression);
    }

    /**
     * True when the column stands for a literal, whose value needs no row.
     */
    public boolean isLiteral() {
        return expression != null && expression.isConstant();
    }

    /**
     * The position of the column in the rows; -1 while it is not resolved.
     */
    public int getColumnIndex() {
        return getIndex();
    }

    /**
     * Finds the column among the columns of its table in the context and takes its position.
     */
    @Override
    public QueryNode resolve(ResolveContext context) throws Exception {
        TableName t = getTable();
        String qualifier = t == null ? null : t.getAliasOrName();
        int i = context.indexOf(qualifier, getColumnName());
        if (i >= 0) {
            setIndex(i);
        }
        return super.resolve(context);
    }

    /**
     * The field of the row at the column's position; a literal gives its own value.
     */
    public FieldValue evaluate(DataRow row) throws Exception {
        if (isLiteral()) {
            BoundParameter p = expression.getParameter();
            FieldValue literal = new FieldValue(p.getString(null), ColumnTypeMapper.getTypeName(p.getSqlType()), getColumnName());
            literal.setRaw(p.getValue());
            return literal;
        }
        if (getIndex() < 0 || row == null || getIndex() >= row.size()) {
            throw new Exception("The column '" + getColumnName() + "' is not in the row.");
        }
        return row.valueAt(getIndex());
    }

    @Override
    public Value evaluate(Row row) throws Exception {
        if (isLiteral()) {
            return new Value(expression.getParameter().getValue());
        }
        return super.evaluate(row);
    }
}
