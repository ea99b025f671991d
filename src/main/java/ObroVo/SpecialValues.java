package ObroVo;

import java.sql.Types;

/**
 * Values that stand for something else than a column value: STAR is the argument of COUNT(*),
 * one for each row.
 */
public final class SpecialValues {
    public static final Value STAR = new Value(Integer.valueOf(1), Types.INTEGER);

    private SpecialValues() {
    }
}
