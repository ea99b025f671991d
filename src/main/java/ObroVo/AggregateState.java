package ObroVo;

/**
 * The running state of an aggregate or window function: the value computed so far and the number
 * of rows taken in. setValue replaces the value; reset closes the step of one row and counts it;
 * getLong is that count.
 */
public class AggregateState extends Value implements Cloneable {
    private long count;

    public AggregateState() {
        super();
    }

    public AggregateState(Object initial) {
        super(initial);
    }

    public void setValue(Object v) {
        this.value = v instanceof Value ? ((Value) v).getObject() : v;
        this.sqlType = Arithmetic.sqlTypeOf(this.value);
    }

    /**
     * Counts the row whose step is done.
     */
    public void reset() {
        count++;
    }

    public long getLong() {
        return count;
    }

    protected void setCount(long count) {
        this.count = count;
    }

    /**
     * A copy of the state, of the same kind, that changes on its own.
     */
    public AggregateState copy() {
        try {
            return (AggregateState) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
