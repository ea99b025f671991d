package ObroVo;

import java.sql.Types;

/**
 * Shared values: NULL, and EMPTY, the empty text that stands for a column a row does not have.
 */
public final class Values {
    public static final Value NULL = new Value(null, Types.NULL);
    public static final Value EMPTY = new Value("", Types.VARCHAR);

    private Values() {
    }
}
