package ObroVo;

/**
 * The state of RANK: the number of rows so far and the rank, which moves to the row number when
 * the sort key changed and stays when the row ties with the one before.
 */
public class RankState extends AggregateState {
    private double rank;

    public RankState(double initial) {
        super(Double.valueOf(initial));
        this.rank = initial;
    }

    /**
     * Takes in one row; changed tells whether its sort key differs from the previous row's.
     */
    public void update(int defaultOffset, boolean ignoreNulls, boolean changed) {
        reset();
        if (changed || rank == 0) {
            rank = getLong();
        }
        setValue(Double.valueOf(rank));
    }
}
