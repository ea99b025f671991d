package ObroVo;

/**
 * A restriction of a join key: the key column of the other side that it compares with.
 */
public class Restriction {
    private final JoinKey condition;

    public Restriction(JoinKey condition) {
        this.condition = condition;
    }

    public JoinKey getCondition() {
        return condition;
    }
}
