package ObroVo;

/**
 * Collects the SQL text of a query as it is built.
 */
public class SqlWriter {
    private final StringBuilder text = new StringBuilder();

    public SqlWriter write(String part) {
        text.append(part);
        return this;
    }

    /**
     * Writes OFFSET n when rows are skipped.
     */
    public void writeOffset(int offset) {
        if (offset > 0) {
            text.append(" OFFSET ").append(offset);
        }
    }

    /**
     * Writes LIMIT n when the rows are limited (n is 0 or more).
     */
    public void writeLimitValue(int limit) {
        if (limit >= 0) {
            text.append(" LIMIT ").append(limit);
        }
    }

    public boolean isEmpty() {
        return text.length() == 0;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
