/*
 * Wraps a ColumnAlterSpec result and forwards every call unchanged. The exception is values read
 * through getValue and getValueAt: a Double or Float that is NaN or infinite is replaced by null,
 * so callers never see non-finite numbers from those two methods.
 */
package ObroVo;

class SanitizingResultWrapper implements ColumnAlterSpec
{
    private ColumnAlterSpec delegate = null;

    public SanitizingResultWrapper(ColumnAlterSpec data)
    {
        delegate = data;
    }

    public boolean next() throws Exception
    {
        return delegate.next();
    }

    public boolean isScrollable() throws Exception
    {
        return delegate.isScrollable();
    }

    public boolean move(int idx) throws Exception
    {
        return delegate.move(idx);
    }

    public void close() throws Exception
    {
        delegate.close();
    }

    public ColumnMetadata[] getColumns() throws Exception
    {
        return delegate.getColumns();
    }

    public Object getValue(int index) throws Exception
    {
        return filterNonFinite(delegate.getValue(index));
    }

    public Object getValueAt(int column, int sqlType) throws Exception
    {
        return filterNonFinite(delegate.getValueAt(column, sqlType));
    }

    public int getRowCount() throws Exception
    {
        return delegate.getRowCount();
    }

    public int getColumnCount()
    {
        return delegate.getColumnCount();
    }

    public void setListener(Consumer value)
    {
        delegate.setListener(value);
    }

    /**
     * Example: Double NaN or Float infinity becomes null, while 1.5, other numeric types and
     * strings are returned as given.
     */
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
