package ObroVo;

/**
 * A node of a plan that stands for the rows of a sub-query (the query of its info) under an alias:
 * run creates the context of the query, runs it and gives the node that stands for the result,
 * which the plan's visitor then visits. An outer source keeps the rows around it when it has no
 * rows itself.
 */
public abstract class SourceNode extends AbstractNode {
    private final MetadataRequest info;
    private final String alias;
    private final boolean outer;
    private final boolean unconditional;
    private final PlanContext planContext;
    private final PlanVisitor visitor;

    protected SourceNode(MetadataRequest info, String alias, ParentNode parent, boolean outer, boolean unconditional,
            PlanContext planContext, PlanVisitor visitor) {
        super(alias, parent instanceof ExpressionNode ? (ExpressionNode) parent : null);
        this.info = info;
        this.alias = alias;
        this.outer = outer;
        this.unconditional = unconditional;
        this.planContext = planContext;
        this.visitor = visitor;
    }

    public MetadataRequest getInfo() {
        return info;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isOuter() {
        return outer;
    }

    /**
     * True when the source has no conditions of its own.
     */
    public boolean isUnconditional() {
        return unconditional;
    }

    protected PlanContext getPlanContext() {
        return planContext;
    }

    /**
     * A node of the same kind over another sub-query.
     */
    protected abstract SourceNode copyWith(MetadataRequest info, String alias, ParentNode parent, boolean outer,
            PlanContext planContext, PlanVisitor visitor);

    /**
     * True for a node whose result ends the evaluation of the plan below it.
     */
    public boolean isTerminal() {
        return false;
    }

    /**
     * The context the query runs in; filter binds the values of the columns it refers to.
     */
    protected QueryContext createContext(QueryExpressionNode select, ConditionSet filter) throws Exception {
        return planContext.createContext(select, filter);
    }

    protected boolean acceptsResult(ColumnAlterSpec result) throws Exception {
        return result != null;
    }

    /**
     * The node that stands for the result; the source itself by default.
     */
    protected QueryNode modeFor(ColumnAlterSpec result) throws Exception {
        return this;
    }

    /**
     * Runs the sub-query and returns the node that stands for its result.
     */
    public QueryNode run() throws Exception {
        if (info == null || info.getQuery() == null) {
            return this;
        }
        QueryContext context = createContext(info.getQuery(), null);
        ColumnAlterSpec result = planContext.execute(context);
        QueryNode node;
        try {
            node = acceptsResult(result) ? modeFor(result) : this;
        } finally {
            if (result != null) {
                result.close();
            }
        }
        if (visitor != null && node != null) {
            visitor.visit(node);
        }
        return node;
    }
}
