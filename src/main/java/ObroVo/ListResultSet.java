/*
 * Presents two parallel lists as a forward-only cursor with two values per row. Column 0 returns
 * the DataRow at the cursor; any other column returns the name at the same index wrapped as a
 * TypedValue. The cursor starts before the first row, advances with next and can only be rewound
 * to the start with move(-1).
 */
package ObroVo;

import java.util.List;

class ListResultSet implements ColumnAlterSpec
{
    private int index = -1;
    private List<String> names;
    private List<DataRow> rows;
    private ColumnMetadata[] columns;

    public ListResultSet(List<String> iNames, List<DataRow> iRows, ColumnMetadata[] iColumns)
    {
        names = iNames;
        rows = iRows;
        columns = iColumns;
    }

    @Override
    public boolean isScrollable() throws Exception
    {
        return false;
    }

    @Override
    public boolean next()
    throws Exception
    {
        // With three rows, next succeeds three times, leaving index at 2, and then returns false
        // without moving.
        if ((index + 1) >= rows.size())
        {
            return false;
        }

        index++;
        return true;
    }

    @Override
    public boolean move(int iRelative)
    throws Exception
    {
        // Only -1 is handled, meaning rewind to before the first row; any other offset is refused.
        if (iRelative == -1)
        {
            index = -1;
            return true;
        }

        return false;
    }

    @Override
    public void close() throws Exception
    {
        // Drops both lists; the column metadata stays available through getColumns.
        names = null;
        rows = null;
    }

    @Override
    public ColumnMetadata[] getColumns() throws Exception
    {
        return columns;
    }

    @Override
    public Object getValue(int i) throws Exception
    {
        // Before the first next, or past the end, the result is null; names needs an entry for
        // every row index that is read.
        if ((index >= 0) && (index < rows.size()))
        {
            return ((i == 0) ? rows.get(index) : new TypedValue(names.get(index), 12, false));
        }

        return null;
    }

    @Override
    public Object getValueAt(int column, int sqlType) throws Exception
    {
        return getValue(column);
    }

    @Override
    public int getColumnCount()
    {
        return columns.length;
    }

    @Override
    public int getRowCount() throws Exception
    {
        return 0;
    }

    @Override
    public void setListener(Consumer consumer)
    {
    }
}
