/*
 * A terminal source node whose rows are filtered by a conjunction of conditions. The constructor
 * moves each condition under this node, unlinking it from any previous parent; with no conditions
 * a single placeholder child is used instead. When a context is created, the conditions are first
 * tried as column rewrites on a copy of the select, and only if some stay unmatched does the
 * conjunction travel as a filter. A result maps to TRUE when its first next call succeeds.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

public class ConditionalQuery extends FilteredSourceNode {
    private ConditionSet conjunction;
    private List<ExpressionNode> dummyChildren;

    public ConditionalQuery(List<FilterCondition> conditions, MetadataRequest info, String alias, ParentNode index, boolean outer, PlanContext pcp, PlanVisitor evaluator) {
        // The flag passed up is true when there are no conditions.
        super(info, alias, index, outer, conditions == null || conditions.size() == 0, pcp, evaluator);
        conjunction = new ConditionSet(conditions);

        for(Object condition1 : conditions) {
            FilterCondition condition = (FilterCondition)condition1;
            ParentNode parent = condition.getParent();
            if (parent != null) {
                // The old parent swaps the condition for this node, and the condition is then
                // pointed at this node as its parent.
                parent.replaceChild(condition, this);
            }

            condition.setParent((ParentNode) this);
        }

        // Without conditions a placeholder child keeps the node non-empty.
        if (conditions.size() == 0) {
            dummyChildren = new ArrayList();
            dummyChildren.add(new ColumnReferenceNode(new FunctionExpression("dummy", new ExpressionList<ValueExpression>()), this, new TableName("dummy")));
        }

    }

    /**
     * Copies are needed because the constructor reparents whatever conditions it receives; handing
     * the originals to copyWith would pull them away from this node.
     */
    protected List<FilterCondition> copyConditions() {
        List<FilterCondition> copies = new ArrayList();
        List<FilterCondition> conditions = conjunction.getConditions();

        for(FilterCondition condition : conditions) {
            copies.add(condition.copy());
        }

        return copies;
    }

    @Override
    public void replaceChild(ExpressionNode oldChild, ExpressionNode newChild) {
        // Only predicate replacements are applied; any other new child is ignored. Dummy children
        // are matched by identity and only the first match is swapped.
        if (newChild instanceof PredicateNode) {
            List<FilterCondition> conditions = conjunction.getConditions();

            for(int i = 0; i < conditions.size(); ++i) {
                FilterCondition condition = conditions.get(i);
                condition.replaceChild(oldChild, newChild);
            }

            if (dummyChildren != null) {
                for(int i = 0; i < dummyChildren.size(); ++i) {
                    Object c = dummyChildren.get(i);
                    if (oldChild == c) {
                        dummyChildren.set(i, newChild);
                        break;
                    }
                }
            }

        }
    }

    @Override
    public List<ExpressionNode> getChildren() {
        // Each call builds a fresh list from the conditions; without conditions it returns the
        // dummy list itself.
        if (conjunction.getConditions().size() > 0) {
            List<ExpressionNode> children = new ArrayList();

            for(ParentNode parent : conjunction.getConditions()) {
                children.add((PredicateNode)parent);
            }

            return children;
        } else {
            return dummyChildren;
        }
    }

    @Override
    protected SourceNode copyWith(MetadataRequest info, String alias, ParentNode index, boolean outer, PlanContext pcp, PlanVisitor evaluator) {
        return new ConditionalQuery(this.copyConditions(), info, alias, index, outer, pcp, evaluator);
    }

    @Override
    public boolean isTerminal() {
        return true;
    }

    @Override
    public void accept(PlanVisitor visitor) throws Exception {
        super.accept(visitor);
        this.conjunction.accept(visitor);
    }

    @Override
    public QueryNode resolve(ResolveContext input) throws Exception {
        // Conditions are resolved before the base node resolves itself.
        this.conjunction.resolve(input);
        return super.resolve(input);
    }

    @Override
    protected QueryContext createContext(QueryExpressionNode select, ConditionSet filter) throws Exception {
        if (conjunction != null && conjunction.getConditions() != null && conjunction.getConditions().size() != 0) {
            MatchedColumnRewriter rewriter = new MatchedColumnRewriter(conjunction);
            // The rewrite runs on a clone so the original select stays intact for the fallback: if
            // every condition matched, the rewritten copy needs no filter; otherwise the untouched
            // select is paired with the full conjunction.
            QueryExpressionNode copy = (QueryExpressionNode)select.clone();
            rewriter.rewrite(new QueryExpression(copy));
            return rewriter.allMatched() ? super.createContext(copy, null) : super.createContext(select, conjunction);
        } else {
            return super.createContext(select, null);
        }
    }

    @Override
    protected boolean acceptsResult(ColumnAlterSpec result) throws Exception {
        return result != null;
    }

    @Override
    protected QueryNode modeFor(ColumnAlterSpec result) throws Exception {
        return result.next() ? BooleanNodes.TRUE : BooleanNodes.FALSE;
    }
}
