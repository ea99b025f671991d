/*
 * The running state of one aggregate: its current value, a whole-number total of the values
 * accumulated so far, and whether the aggregate is finished. Subclasses reset and copy it.
 */
package ObroVo;

abstract class AggregateValue {
    private Object value;
    private long accumulated;
    private boolean finished;

    protected AggregateValue(Object value) {
        this.value = value;
    }

    protected abstract void reset();

    public abstract AggregateValue copy();

    public Object getValue() {
        return value;
    }

    protected void setValue(Object value) {
        this.value = value;
    }

    /**
     * Adds the current value, as a whole number, to the total.
     */
    protected void accumulate() {
        if (value instanceof Number) {
            accumulated += ((Number) value).longValue();
        }
    }

    protected long getAccumulated() {
        return accumulated;
    }

    protected void markFinished() {
        finished = true;
    }
}
