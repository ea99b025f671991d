package ObroVo;

/**
 * The sort key of a row in a window: the values of the ORDER BY keys. compareWith orders two keys
 * (NULL first, the order turned round for the keys that are descending); a key is locked while
 * another key is compared with it.
 */
public class SortKey extends GroupKey {
    private final boolean[] descending;

    public SortKey(Object value) {
        this(value, null);
    }

    public SortKey(Object value, boolean[] descending) {
        super(value);
        this.descending = descending;
    }

    public int compareWith(SortKey other, BindContext context) {
        Object a = getObject();
        Object b = other == null ? null : other.getObject();
        if (a instanceof Object[] && b instanceof Object[]) {
            Object[] x = (Object[]) a;
            Object[] y = (Object[]) b;
            for (int i = 0; i < Math.min(x.length, y.length); i++) {
                int c = new Value(x[i]).compareTo(new Value(y[i]), context);
                if (c != 0) {
                    return descending != null && i < descending.length && descending[i] ? -c : c;
                }
            }
            return Integer.compare(x.length, y.length);
        }
        return compareTo(other, context);
    }
}
