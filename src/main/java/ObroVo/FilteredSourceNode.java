package ObroVo;

/**
 * A source node whose sub-query is filtered by conditions on the rows around it.
 */
public abstract class FilteredSourceNode extends SourceNode {
    protected FilteredSourceNode(MetadataRequest info, String alias, ParentNode parent, boolean outer, boolean unconditional,
            PlanContext planContext, PlanVisitor visitor) {
        super(info, alias, parent, outer, unconditional, planContext, visitor);
    }
}
