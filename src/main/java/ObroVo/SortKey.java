package ObroVo;

/**
 * The sort key of a row in a window: the values of the ORDER BY keys. compareWith orders two keys
 * (NULL first); a key is locked while another key is compared with it.
 */
public class SortKey extends GroupKey {
    public SortKey(Object value) {
        super(value);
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
                    return c;
                }
            }
            return Integer.compare(x.length, y.length);
        }
        return compareTo(other, context);
    }
}
