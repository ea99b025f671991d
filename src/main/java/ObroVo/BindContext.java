package ObroVo;

/**
 * What the aggregate and window functions of a query are bound to: how values compare (with or
 * without regard to case) and the scale that divisions of exact numbers keep.
 */
public class BindContext {
    private final boolean caseSensitive;
    private final int scale;

    public BindContext() {
        this(false, 16);
    }

    public BindContext(boolean caseSensitive, int scale) {
        this.caseSensitive = caseSensitive;
        this.scale = scale;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public int getScale() {
        return scale;
    }

    /**
     * Compares two values that are not null.
     */
    public int compare(Object a, Object b) {
        if (caseSensitive && a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return Arithmetic.compare(a, b);
    }
}
