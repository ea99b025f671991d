package ObroVo;

/**
 * The result of a statement that changes rows: no columns and no rows, only the number of rows
 * changed, which getRowCount returns.
 */
public class CountResult implements ColumnAlterSpec {
    private final int count;

    public CountResult(int count) {
        this.count = count;
    }

    @Override
    public boolean isScrollable() throws Exception {
        return false;
    }

    @Override
    public boolean next() throws Exception {
        return false;
    }

    @Override
    public boolean move(int relative) throws Exception {
        return relative == -1;
    }

    @Override
    public void close() throws Exception {
    }

    @Override
    public ColumnMetadata[] getColumns() throws Exception {
        return new ColumnMetadata[0];
    }

    @Override
    public Object getValue(int column) throws Exception {
        throw new Exception("The result of an update has no rows.");
    }

    @Override
    public Object getValueAt(int column, int type) throws Exception {
        return getValue(column);
    }

    @Override
    public int getColumnCount() {
        return 0;
    }

    @Override
    public int getRowCount() throws Exception {
        return count;
    }

    @Override
    public void setListener(Consumer consumer) {
    }
}
