package ObroVo;

/**
 * Values that nodes use as placeholders: NULL_VALUE fills a column that has no value yet.
 */
public final class ValueConstants {
    public static final SqlValue NULL_VALUE = new ResultEntry(null, -1, null);

    private ValueConstants() {
    }
}
