package ObroVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The base of the nodes of a query plan: a named node under a parent, with child nodes, the
 * expression it is evaluated over (its scope) and, once evaluated, the position of its value in
 * the rows (its index). By default a node reads its value from that position of the row, is
 * deterministic, materialized or correlated when a child is, and passes prepare, bind and close on
 * to its children.
 */
public abstract class AbstractNode implements ExpressionNode, NodeElement {
    private final String name;
    private ExpressionNode parent;
    private Expression scope;
    private int index = -1;
    private TableName table;
    private EvalContext context;
    private BindContext binding;
    private final List<ExpressionNode> children = new ArrayList<ExpressionNode>();

    protected AbstractNode(String name, ExpressionNode parent) {
        this.name = name;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The name the node's value is shown with.
     */
    public String getLabel() {
        return name;
    }

    /**
     * The kind of the node, as shown in the remarks of its column.
     */
    public String getKind() {
        return getClass().getSimpleName();
    }

    @Override
    public ExpressionNode getParent() {
        return parent;
    }

    public void setParent(ParentNode parent) {
        this.parent = parent instanceof ExpressionNode ? (ExpressionNode) parent : null;
    }

    @Override
    public Expression getScope() {
        return scope != null || parent == null ? scope : parent.getScope();
    }

    public void setScope(Expression scope) {
        this.scope = scope;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public TableName getTable() {
        return table;
    }

    public void setTable(TableName table) {
        this.table = table;
    }

    /**
     * The name of the table the node reads, its parent's when it has none.
     */
    public String getTableName() {
        if (table != null) {
            return table.getName();
        }
        return parent instanceof AbstractNode ? ((AbstractNode) parent).getTableName() : null;
    }

    protected EvalContext getContext() {
        return context;
    }

    protected BindContext getBinding() {
        return binding;
    }

    // ---- children ----

    @Override
    public List<ExpressionNode> getChildren() {
        return children;
    }

    public void addChild(ExpressionNode child) {
        if (child != null) {
            children.add(child);
        }
    }

    @Override
    public void replaceChild(ExpressionNode oldChild, ExpressionNode newChild) {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == oldChild) {
                children.set(i, newChild);
                return;
            }
        }
    }

    public int size() {
        return children.size();
    }

    public Iterator<ExpressionNode> iterator() {
        return children.iterator();
    }

    public List<ExpressionNode> getExpressions() {
        return children;
    }

    /**
     * The nodes the node reads its rows from.
     */
    public ExpressionNode[] getSourceNodes() {
        return children.toArray(new ExpressionNode[children.size()]);
    }

    // ---- plan ----

    @Override
    public boolean isRootBound() {
        return parent != null && parent.isRootBound();
    }

    @Override
    public boolean isMultiValued() {
        return false;
    }

    @Override
    public ConditionEvaluator createEvaluator(boolean caseSensitive) {
        return new ConditionEvaluator();
    }

    @Override
    public QueryNode resolve(ResolveContext resolveContext) throws Exception {
        for (int i = 0; i < children.size(); i++) {
            QueryNode resolved = children.get(i).resolve(resolveContext);
            if (resolved instanceof ExpressionNode && resolved != children.get(i)) {
                children.set(i, (ExpressionNode) resolved);
            }
        }
        return this;
    }

    @Override
    public void accept(PlanVisitor visitor) throws Exception {
        visitor.visit(this);
        for (ExpressionNode child : new ArrayList<ExpressionNode>(children)) {
            child.accept(visitor);
        }
    }

    @Override
    public boolean isMaterialized() {
        for (ExpressionNode child : children) {
            if (child.isMaterialized()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isCorrelated() {
        for (ExpressionNode child : children) {
            if (child.isCorrelated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a node that is a condition.
     */
    public boolean isCondition() {
        return false;
    }

    /**
     * True for a condition that is negated.
     */
    public boolean isNegated() {
        return false;
    }

    /**
     * True when the node or one of its children belongs to a join.
     */
    public boolean hasJoin() {
        for (ExpressionNode child : children) {
            if (child instanceof AbstractNode && ((AbstractNode) child).hasJoin()) {
                return true;
            }
        }
        return false;
    }

    // ---- evaluation ----

    @Override
    public boolean isDeterministic() {
        for (ExpressionNode child : children) {
            if (!child.isDeterministic()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The value at the node's position of the row; NULL when it has none.
     */
    @Override
    public Value evaluate(Row row) throws Exception {
        Value v = row == null || index < 0 ? null : row.getValue(index);
        return v == null ? new Value() : v;
    }

    /**
     * The value at the node's position (column) of the current row of the result; null when it
     * has no position.
     */
    @Override
    public Object evaluate(ExpressionContext expressionContext, ColumnAlterSpec row) throws Exception {
        return row == null || index < 0 ? null : row.getValue(index);
    }

    @Override
    public Value evaluateAggregate(Row row) throws Exception {
        return evaluate(row);
    }

    @Override
    public void bind(BindContext bindContext) throws Exception {
        this.binding = bindContext;
        for (ExpressionNode child : children) {
            child.bind(bindContext);
        }
    }

    @Override
    public void prepare(Row row) throws Exception {
        for (ExpressionNode child : children) {
            child.prepare(row);
        }
    }

    /**
     * Prepares the node and its children for an evaluation in the context.
     */
    public void prepare(EvalContext evalContext) throws Exception {
        this.context = evalContext;
        for (ExpressionNode child : children) {
            if (child instanceof AbstractNode) {
                ((AbstractNode) child).prepare(evalContext);
            }
        }
    }

    /**
     * The value the node produces for the request: the first value one of its sources produces;
     * null when it has no source that produces one.
     */
    public SqlValue fetch(FetchRequest request) throws Exception {
        for (ExpressionNode child : children) {
            if (child instanceof AbstractNode) {
                SqlValue v = ((AbstractNode) child).fetch(request);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    public void close() throws Exception {
        for (ExpressionNode child : children) {
            if (child instanceof AbstractNode) {
                ((AbstractNode) child).close();
            }
        }
    }

    @Override
    public ColumnMetadata getMetadata(int position, int column) {
        return getColumnMetadata(position, column);
    }

    /**
     * The metadata of the node's value: text of the node's label.
     */
    public ColumnMetadata getColumnMetadata(int position, int column) {
        String tableName = getTableName() == null ? "" : getTableName();
        return new ColumnInfo5(position, "", "", tableName, tableName, getLabel(), getKind(), java.sql.Types.VARCHAR, 0, 2000, 2000,
                java.sql.Types.VARCHAR, true, true, false, false, false, false, true, null, null, null);
    }

    @Override
    public String getArgumentName() {
        return getLabel();
    }

    @Override
    public boolean isPartitionKey() {
        return false;
    }

    @Override
    public boolean isOrderKey() {
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
