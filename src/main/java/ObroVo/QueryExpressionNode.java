package ObroVo;

/**
 * Base of the query nodes, the statements that produce rows: a SELECT (QueryExpression2) and the
 * nodes that combine or wrap selects. It holds the clauses of a query besides the select list
 * and WHERE of JoinQueryExpression: the FROM list, GROUP BY, HAVING, ORDER BY, LIMIT/OFFSET and
 * DISTINCT, and the two ON operands that the semi-join normalization carries from a sub-query
 * to the query it merges it into. The first table of the FROM list is the statement's table.
 */
public abstract class QueryExpressionNode extends JoinQueryExpression {
    protected ExpressionList<TableName> tables = new ExpressionList<TableName>();
    protected ExpressionList<ValueExpression> groupBy = new ExpressionList<ValueExpression>();
    protected AbstractTask having;
    protected ExpressionList<OrderItem> orderBy = new ExpressionList<OrderItem>();
    protected ValueExpression limit;
    protected ValueExpression offset;
    protected boolean distinct;
    protected ValueExpression onLeft;
    protected ValueExpression onRight;
    private final String id = "q" + nextId();

    private static int counter;

    private static synchronized int nextId() {
        return ++counter;
    }

    protected QueryExpressionNode(ValueResolver resolver) {
        super(resolver);
    }

    /**
     * The id of this node, which the engine keeps per-node state under; a copy gets its own id.
     */
    public String getId() {
        return id;
    }

    /**
     * True for a query that the rewrite rules (QueryRewriter) turn into one a source can run: a
     * select list of aggregates only over one plain table, without GROUP BY and ORDER BY.
     */
    public boolean requiresRewrite() {
        TableName t = getTable();
        if (tables.size() != 1 || t == null || !t.isTable() || !groupBy.isEmpty() || !orderBy.isEmpty() || columns.isEmpty()) {
            return false;
        }
        for (ColumnExpression column : columns) {
            if (!(column instanceof FunctionExpression) || !FunctionRegistry.isAggregate(column.getName())) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void copyFrom(JoinQueryExpression other) {
        super.copyFrom(other);
        if (other instanceof QueryExpressionNode) {
            QueryExpressionNode q = (QueryExpressionNode) other;
            this.tables = copyList(q.tables);
            this.table = this.tables == null || this.tables.isEmpty() ? this.table : this.tables.get(0);
            this.groupBy = copyList(q.groupBy);
            this.having = q.having == null ? null : (AbstractTask) q.having.clone();
            this.orderBy = copyList(q.orderBy);
            this.limit = q.limit == null ? null : (ValueExpression) q.limit.clone();
            this.offset = q.offset == null ? null : (ValueExpression) q.offset.clone();
            this.distinct = q.distinct;
            this.onLeft = q.onLeft == null ? null : (ValueExpression) q.onLeft.clone();
            this.onRight = q.onRight == null ? null : (ValueExpression) q.onRight.clone();
        }
    }

    /**
     * Hands the query, its tables, select list, conditions, grouping and ordering to the visitor.
     */
    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        visitor.visit(this);
        for (TableName t : tables) {
            t.accept(visitor);
        }
        for (ColumnExpression column : columns) {
            column.accept(visitor);
        }
        if (where != null) {
            where.accept(visitor);
        }
        for (ValueExpression item : groupBy) {
            item.accept(visitor);
        }
        if (having != null) {
            having.accept(visitor);
        }
        for (OrderItem item : orderBy) {
            if (item.getExpression() != null) {
                item.getExpression().accept(visitor);
            }
        }
    }

    /**
     * Makes the reference the only entry of the FROM list.
     */
    @Override
    public void setTable(TableName table) {
        super.setTable(table);
        this.tables = new ExpressionList<TableName>();
        if (table != null) {
            this.tables.add(table);
        }
    }

    /**
     * The FROM list: the comma separated table references, each with its join chain.
     */
    public ExpressionList<TableName> getTables() {
        return tables;
    }

    @SuppressWarnings("unchecked")
    public void setTables(ExpressionList tables) {
        this.tables = tables == null ? new ExpressionList<TableName>() : tables;
        this.table = this.tables.isEmpty() ? null : this.tables.get(0);
    }

    /**
     * The first table reference of the FROM list; the same as getTable.
     */
    public TableName getFrom() {
        return getTable();
    }

    /**
     * The joins of the FROM list, in the order of the join chains.
     */
    public ExpressionList<JoinDefinition> getJoins() {
        ExpressionList<JoinDefinition> joins = new ExpressionList<JoinDefinition>();
        for (TableName t : tables) {
            for (TableName current = t; current != null && current.getJoin() != null; current = current.getJoin().getTable()) {
                joins.add(current.getJoin());
            }
        }
        return joins;
    }

    @Override
    public boolean isMultiTable() {
        return tables.size() > 1 || super.isMultiTable();
    }

    /**
     * True when the select list is the single item "*" of all tables.
     */
    public boolean isSelectAll() {
        ExpressionList<ColumnExpression> list = getColumns();
        return list != null && list.size() == 1 && list.get(0) instanceof AllColumnsExpression && list.get(0).getTable() == null;
    }

    /**
     * True for a node that combines queries (UNION, INTERSECT, EXCEPT).
     */
    public boolean isUnion() {
        return false;
    }

    /**
     * The select list; the same as getColumns.
     */
    public ExpressionList<ColumnExpression> getSelectList() {
        return getColumns();
    }

    public void setSelectList(ExpressionList list) {
        setColumns(list);
    }

    public ExpressionList<ValueExpression> getGroupBy() {
        return groupBy;
    }

    @SuppressWarnings("unchecked")
    public void setGroupBy(ExpressionList groupBy) {
        this.groupBy = groupBy == null ? new ExpressionList<ValueExpression>() : groupBy;
    }

    public AbstractTask getHaving() {
        return having;
    }

    public void setHaving(AbstractTask having) {
        this.having = having;
    }

    /**
     * True when the rows are grouped: by a GROUP BY list or by a HAVING condition.
     */
    public boolean isGrouped() {
        return !groupBy.isEmpty() || having != null;
    }

    public ExpressionList<OrderItem> getOrderBy() {
        return orderBy;
    }

    @SuppressWarnings("unchecked")
    public void setOrderBy(ExpressionList orderBy) {
        this.orderBy = orderBy == null ? new ExpressionList<OrderItem>() : orderBy;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public ValueExpression getOnLeft() {
        return onLeft;
    }

    public void setOnLeft(ValueExpression onLeft) {
        this.onLeft = onLeft;
    }

    public ValueExpression getOnRight() {
        return onRight;
    }

    public void setOnRight(ValueExpression onRight) {
        this.onRight = onRight;
    }

    /**
     * The LIMIT expression, or null.
     */
    public ValueExpression getLimitClause() {
        return limit;
    }

    public void setLimit(ValueExpression limit) {
        this.limit = limit;
    }

    /**
     * The OFFSET expression, or null.
     */
    public ValueExpression getOffsetClause() {
        return offset;
    }

    public void setOffset(ValueExpression offset) {
        this.offset = offset;
    }

    /**
     * The row limit, or -1 when there is none or it is not a constant.
     */
    public int getLimit() {
        return limit != null && limit.isConstant() ? limit.getParameter().getIntValue(-1) : -1;
    }

    /**
     * The number of rows skipped; 0 when there is no constant offset.
     */
    public int getOffset() {
        return offset != null && offset.isConstant() ? offset.getParameter().getIntValue(0) : 0;
    }
}
