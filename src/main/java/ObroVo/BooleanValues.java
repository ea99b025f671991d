package ObroVo;

/**
 * The values of a condition: TRUE, FALSE and NULL (unknown).
 */
public final class BooleanValues {
    public static final SqlValue TRUE_VALUE = new ResultEntry(Boolean.TRUE, -1, null);
    public static final SqlValue FALSE_VALUE = new ResultEntry(Boolean.FALSE, -1, null);
    public static final SqlValue NULL_VALUE = new ResultEntry(null, -1, null);

    private BooleanValues() {
    }
}
