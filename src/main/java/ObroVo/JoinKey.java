package ObroVo;

/**
 * A key column of a join: the column of one side whose values the rows of the other side are
 * matched with.
 */
public class JoinKey {
    private final ColumnReferenceNode column;

    public JoinKey(ColumnReferenceNode column) {
        this.column = column;
    }

    public ColumnReferenceNode getColumn() {
        return column;
    }
}
