package ObroVo;

/**
 * Makes value tuples.
 */
public final class ValueTuples {
    private ValueTuples() {
    }

    /**
     * A new empty tuple: a key tuple or a value tuple with the label; sizes are the number of values
     * of each part and types their JDBC types. The owner, when given, names the tuple the new one
     * belongs to and gives it its label when none is given.
     */
    public static ValueTuple create(boolean key, String label, ValueTuple owner, int[] sizes, int[] types) {
        String name = (label == null || label.isEmpty()) && owner != null ? owner.getLabel() : label;
        int count = 0;
        for (int size : sizes == null ? new int[0] : sizes) {
            count += size;
        }
        int[] declared = new int[Math.max(count, types == null ? 0 : types.length)];
        for (int i = 0; types != null && i < types.length && i < declared.length; i++) {
            declared[i] = types[i];
        }
        return new ValueTuple(key, name, declared);
    }
}
