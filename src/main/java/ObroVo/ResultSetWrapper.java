package ObroVo;

public abstract class ResultSetWrapper implements ColumnAlterSpec {
    protected ColumnAlterSpec delegate;

    protected ResultSetWrapper(ColumnAlterSpec delegate) {
        this.delegate = delegate;
    }

    protected ResultSetWrapper() {
    }

    public ColumnAlterSpec getDelegate() {
        return this.delegate;
    }

    public int getLimit() throws Exception {
        return -1;
    }

    @Override
    public boolean isReadOnly() throws Exception {
        return this.delegate != null ? this.delegate.isReadOnly() : false;
    }

    @Override
    public boolean hasNext() throws Exception {
        return this.delegate != null ? this.delegate.hasNext() : false;
    }

    @Override
    public boolean isNullAt(int columnIndex) throws Exception {
        return this.delegate != null ? this.delegate.isNullAt(columnIndex) : false;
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
    public Object getValueAt(int rowIndex, int columnIndex) throws Exception {
        return this.delegate != null ? this.delegate.getValueAt(rowIndex, columnIndex) : null;
    }


    @Override
    public int getFetchSize() {
        return this.delegate != null ? this.delegate.getFetchSize() : 0;
    }

    @Override
    public int getMaxRows() throws Exception {
        return this.delegate != null ? this.delegate.getMaxRows() : -1;
    }

    @Override
    public void setListener(Consumer listener) {
        if (this.delegate != null) {
            this.delegate.setListener(listener);
        }

    }
}
