package ObroVo;

/**
 * A row of field values compared by its values: rows with equal values are equal and have the
 * same hash code (the key of a join bucket).
 */
public class ValueRow extends DataRow {
    public ValueRow(int capacity) {
        super(capacity);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ValueRow && getFields().equals(((ValueRow) other).getFields());
    }

    @Override
    public int hashCode() {
        return getFields().hashCode();
    }
}
