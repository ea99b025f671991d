/*
 * Holds the shared state of a query node: a change-type context, three flags fixed at
 * construction, and a column expression list that alone can be replaced later through setItems.
 */
package ObroVo;

public abstract class QueryBase extends AbstractBase {
    protected final TableChangeType context;
    protected final boolean ordered;
    protected final boolean distinct;
    protected final boolean closed;

    /**
     * Not final, unlike the other fields, so that setItems can swap it.
     */
    protected ExpressionList<Column> items;
    

    protected QueryBase(TableChangeType context, ExpressionList<Column> items, boolean ordered, boolean distinct, boolean closed) {
        this.context = context;
        this.items = items;
        this.ordered = ordered;
        this.distinct = distinct;
        this.closed = closed;
    }   

    protected QueryBase(TableChangeType context) {
        // Defaults to an empty item list with all three flags false.
        this(context, new ExpressionList<Column>(), false, false, false);
    }

    public ExpressionList<Column> getItems() {
        return this.items;
    }

    public boolean isOrdered() {
    	return this.ordered;
    }
    
    public boolean isClosed() {
    	return this.closed;
    }

    public boolean isDistinct() {
    	return this.distinct;
    }

    public TableChangeType getContext() {
        return this.context;
    }

    public void setItems(ExpressionList<Column> items) {
        this.items = items;
    }

}
