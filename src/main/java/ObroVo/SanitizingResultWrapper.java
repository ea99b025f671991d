package ObroVo;

class SanitizingResultWrapper implements ColumnAlterSpec
{
    private ColumnAlterSpec delegate = null;

    public SanitizingResultWrapper(ColumnAlterSpec data)
    {
        delegate = data;
    }

    public boolean moveNext() throws Exception
    {
        return delegate.moveNext();
    }

    public boolean isClosed() throws Exception
    {
        return delegate.isClosed();
    }

    public boolean isColumnNull(int idx) throws Exception
    {
        return delegate.isColumnNull(idx);
    }

    public void reset() throws Exception
    {
        delegate.reset();
    }

    public ColumnMetadata[] getColumns() throws Exception
    {
        return delegate.getColumns();
    }

    public Object getValue(int index) throws Exception
    {
        return filterNonFinite(delegate.getValue(index));
    }

    public Object getValueAt(int row, int col) throws Exception
    {
        return filterNonFinite(delegate.getValueAt(row, col));
    }

    public int getRowCount()
    {
        return delegate.getRowCount();
    }

    public int getColumnCount() throws Exception
    {
        return delegate.getColumnCount();
    }

    public void setListener(RowListener value)
    {
        delegate.setListener(value);
    }

    private Object filterNonFinite(Object value)
    {
        Object obj1 = value;

        if (obj1 instanceof Double)
        {
            Double d1 = (Double) obj1;
            if (Double.isInfinite(d1.doubleValue()) || Double.isNaN(d1.doubleValue()))
                return null;
        }
        else if (obj1 instanceof Float)
        {
            Float f1 = (Float) obj1;
            if (Float.isInfinite(f1.floatValue()) || Float.isNaN(f1.floatValue()))
                return null;
        }

        return obj1;
    }
}
