package ObroVo;

/**
 * One value of a plan node's result (a value of a sub-query's column): the Java value, the id of
 * the column it came from and the date formats it is read with.
 */
public class ResultEntry implements SqlValue {
    private final Object value;
    private final int resultId;
    private final DateFormatOptions formatOptions;

    public ResultEntry(Object value, int resultId, DateFormatOptions formatOptions) {
        this.value = value;
        this.resultId = resultId;
        this.formatOptions = formatOptions;
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public Object getValue() {
        return value;
    }

    public int getResultId() {
        return resultId;
    }

    public DateFormatOptions getFormatOptions() {
        return formatOptions;
    }

    @Override
    public int compareTo(SqlValue other, EvalContext context) {
        Object that = other == null ? null : other.getValue();
        if (value == null || that == null) {
            return value == that ? 0 : (value == null ? -1 : 1);
        }
        return context == null ? Arithmetic.compare(value, that) : context.compare(value, that);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResultEntry && Arithmetic.key(value).equals(Arithmetic.key(((ResultEntry) other).value));
    }

    @Override
    public int hashCode() {
        return Arithmetic.key(value).hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
