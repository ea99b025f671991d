package ObroVo;

/**
 * A value that a node of a query plan produces: a single value, a tuple of values or the set of
 * rows of a sub-query.
 */
public interface SqlValue {
    boolean isNull();

    /**
     * The Java value (an array of values for a tuple).
     */
    Object getValue();

    /**
     * Compares with another value; NULL sorts first.
     */
    int compareTo(SqlValue other, EvalContext context);
}
