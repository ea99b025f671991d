package ObroVo;

/**
 * The key of a group (a partition of a window): the values of the PARTITION BY keys. A key is
 * locked while it is stored in an index; a locked key cannot take another value.
 */
public class GroupKey extends Value {
    private boolean locked;

    public GroupKey(Object value) {
        super(value);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Gives the key another value; fails while it is locked.
     */
    public void assign(Object newValue) {
        if (locked) {
            throw new IllegalStateException("The key is in use and cannot change.");
        }
        this.value = newValue;
        this.sqlType = Arithmetic.sqlTypeOf(newValue);
    }
}
