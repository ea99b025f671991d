package ObroVo;

/**
 * The declared type of rows that are read from repeated elements of a column's text (XML or
 * JSON): the path of the repeated element, the columns that repeat with it and how values are
 * looked up (0 by pattern and by repetition, 1 by pattern only, 2 by repetition only).
 */
public class TableDescriptor {
    private final String path;
    private final ExpressionList<Column> columns;
    private final int lookupMode;

    public TableDescriptor(String path, ExpressionList<Column> columns, int lookupMode) {
        this.path = path;
        this.columns = columns == null ? new ExpressionList<Column>() : columns;
        this.lookupMode = lookupMode;
    }

    public String getPath() {
        return path;
    }

    public ExpressionList<Column> getColumns() {
        return columns;
    }

    public int getLookupMode() {
        return lookupMode;
    }
}
