package ObroVo;

/**
 * A value kept together with its state object and a type number.
 */
public class BaseRecord {
    protected final Object state;
    protected final Object value;
    private int type;

    public BaseRecord(Object state, Object value) {
        this.state = state;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
