package ObroVo;

/**
 * The UNION ALL of its parts, in the order they were added: left is the first part and right the
 * part after it.
 */
public class UnionQuery extends CompositeQuery {
    public QueryExpressionNode left() {
        return getParts().isEmpty() ? null : getParts().get(0);
    }

    public QueryExpressionNode right() {
        return getParts().size() < 2 ? null : getParts().get(1);
    }

    /**
     * The ORDER BY items of the union.
     */
    public ExpressionList<OrderItem> getOrderItems() {
        return getOrderBy();
    }

    @Override
    public Object clone() {
        UnionQuery copy = new UnionQuery();
        copyParts(copy);
        return copy;
    }
}
