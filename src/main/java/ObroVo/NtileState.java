package ObroVo;

/**
 * The state of NTILE: the row number within the partition and the group (from 1) that the row
 * falls into for the number of groups and the partition's row count.
 */
public class NtileState extends AggregateState {
    public NtileState(long initial) {
        super(Long.valueOf(initial));
    }

    /**
     * Takes in one row: buckets is the number of groups and rows the number of rows of the
     * partition (the row number when it is unknown).
     */
    public void update(long buckets, int rows, boolean ignoreNulls) {
        reset();
        long row = getLong();
        long total = rows > 0 ? rows : row;
        long size = total / buckets;
        long larger = total % buckets;
        long boundary = larger * (size + 1);
        long group = row <= boundary ? (row - 1) / (size + 1) + 1 : larger + (size == 0 ? 0 : (row - boundary - 1) / size) + 1;
        setValue(Long.valueOf(group));
    }
}
