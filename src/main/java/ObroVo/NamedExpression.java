package ObroVo;

/**
 * A name in an evaluated expression: its value is the value of the column of that name (compared
 * without regard to case) in the current row, null where the row has no such column.
 */
class NamedExpression implements Expression
{
  private final String name;

  public NamedExpression(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  @Override
  public Object evaluate(ExpressionContext context, ColumnAlterSpec row) throws Exception
  {
    if (row == null)
    {
      return null;
    }
    ColumnMetadata[] columns = row.getColumns();
    for (int i = 0; columns != null && i < columns.length; i++)
    {
      if (columns[i] != null && StringUtils.equalsIgnoreCase(name, columns[i].getColumnName()))
      {
        return row.getValue(i);
      }
    }
    return null;
  }

  @Override
  public boolean isDeterministic()
  {
    return true;
  }
}
