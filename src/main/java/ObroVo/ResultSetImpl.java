package ObroVo;

import java.util.List;

/**
 * The result of a system table: rows of name=value pairs (ConnectionProperties2) read through
 * the table's columns, a column's value being the row's value of the column's name.
 */
class ResultSetImpl implements ColumnAlterSpec
{
  private final List rows;
  private final ColumnMetadata[] columns;
  private int index = -1;
  private Consumer listener;

  public ResultSetImpl(List rows, ColumnMetadata[] columns)
  {
    this.rows = rows;
    // the columns of a SELECT * are those of the rows
    this.columns = columns != null && columns.length == 1 && "*".equals(columns[0].getColumnName()) && rows.size() > 0
        ? SystemTable.textColumns(columns[0].getTableName(), ((ConnectionProperties2) rows.get(0)).getNames()) : columns;
  }

  @Override
  public boolean isScrollable() throws Exception
  {
    return true;
  }

  @Override
  public boolean next() throws Exception
  {
    if (index + 1 >= rows.size())
    {
      index = rows.size();
      return false;
    }
    index++;
    return true;
  }

  @Override
  public boolean move(int relative) throws Exception
  {
    int target = index + relative;
    if (target < -1 || target > rows.size())
    {
      return false;
    }
    index = target;
    return index >= 0 && index < rows.size();
  }

  @Override
  public void close() throws Exception
  {
    index = rows.size();
  }

  @Override
  public ColumnMetadata[] getColumns() throws Exception
  {
    return columns;
  }

  @Override
  public Object getValue(int column) throws Exception
  {
    if (index < 0 || index >= rows.size() || column < 0 || column >= columns.length)
    {
      return null;
    }
    return ((ConnectionProperties2) rows.get(index)).getProperty(columns[column].getColumnName());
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
    return rows.size();
  }

  @Override
  public void setListener(Consumer listener)
  {
    this.listener = listener;
  }
}
