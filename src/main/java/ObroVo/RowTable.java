package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A result held in memory: fixed columns and the rows added to it, read forward one row at a time.
 */
class RowTable implements ColumnAlterSpec
{
    private final ColumnMetadata[] columns;
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private int index = -1;
    private final int changed;

    public RowTable(ColumnMetadata[] columns)
    {
        this(columns, -1);
    }

    /** A result that reports the number of rows a statement changed; -1: rows read, no update count. */
    public RowTable(ColumnMetadata[] columns, int changed)
    {
        this.columns = columns;
        this.changed = changed;
    }

    public void addRow(Object[] values)
    {
        this.rows.add(values);
    }

    @Override
    public boolean isScrollable() throws Exception
    {
        return false;
    }

    @Override
    public boolean next() throws Exception
    {
        if (this.index + 1 >= this.rows.size())
        {
            return false;
        }
        this.index++;
        return true;
    }

    @Override
    public boolean move(int relative) throws Exception
    {
        if (relative == -1)
        {
            this.index = -1;
            return true;
        }
        return false;
    }

    @Override
    public void close() throws Exception
    {
        this.rows.clear();
        this.index = -1;
    }

    @Override
    public ColumnMetadata[] getColumns() throws Exception
    {
        return this.columns;
    }

    @Override
    public Object getValue(int i) throws Exception
    {
        if (this.index < 0 || this.index >= this.rows.size())
        {
            return null;
        }
        Object[] row = this.rows.get(this.index);
        return i >= 0 && i < row.length ? row[i] : null;
    }

    @Override
    public Object getValueAt(int i, int type) throws Exception
    {
        return getValue(i);
    }

    @Override
    public int getColumnCount()
    {
        return this.columns.length;
    }

    @Override
    public int getRowCount() throws Exception
    {
        return this.changed;
    }

    @Override
    public void setListener(Consumer consumer)
    {
    }
}
