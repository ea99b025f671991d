/*
 * Forwards every ColumnAlterSpec call to a delegate result set, so subclasses override only what
 * they change; with no delegate each call returns a fixed fallback of false, null, 0 or -1, and
 * close and setListener do nothing.
 */
package ObroVo;

public abstract class ResultSetWrapper implements ColumnAlterSpec {
    protected ColumnAlterSpec delegate;

    protected ResultSetWrapper(ColumnAlterSpec delegate) {
        this.delegate = delegate;
    }

    /**
     * Leaves delegate null, so until a subclass assigns it every method takes its fallback.
     */
    protected ResultSetWrapper() {
    }

    public ColumnAlterSpec getDelegate() {
        return this.delegate;
    }

    /**
     * Not forwarded: always -1 unless a subclass overrides it.
     */
    public int getLimit() throws Exception {
        return -1;
    }

    @Override
    public boolean isScrollable() throws Exception {
        return this.delegate != null ? this.delegate.isScrollable() : false;
    }

    @Override
    public boolean next() throws Exception {
        return this.delegate != null ? this.delegate.next() : false;
    }

    @Override
    public boolean move(int columnIndex) throws Exception {
        return this.delegate != null ? this.delegate.move(columnIndex) : false;
    }

    @Override
    public void close() throws Exception {
        if (this.delegate != null) {
            this.delegate.close();
        }

    }

    @Override
    public ColumnMetadata[] getColumns() throws Exception {
        return this.delegate != null ? this.delegate.getColumns() : null;
    }

    @Override
    public Object getValue(int columnIndex) throws Exception {
        return this.delegate != null ? this.delegate.getValue(columnIndex) : null;
    }

    @Override
    public Object getValueAt(int column, int sqlType) throws Exception {
        return this.delegate != null ? this.delegate.getValueAt(column, sqlType) : null;
    }


    @Override
    public int getColumnCount() {
        return this.delegate != null ? this.delegate.getColumnCount() : 0;
    }

    @Override
    public int getRowCount() throws Exception {
        // Without a delegate the row count is -1, while getColumnCount gives 0.
        return this.delegate != null ? this.delegate.getRowCount() : -1;
    }

    @Override
    public void setListener(Consumer listener) {
        if (this.delegate != null) {
            this.delegate.setListener(listener);
        }

    }
}
