package ObroVo;

/**
 * Reads, from the table reference of a query on a system table, the database and table that the
 * reference is qualified with (e.g. mydb.INFORMATION_SCHEMA.COLUMNS, or the arguments of
 * INFORMATION_SCHEMA.COLUMNS('mydb', 'Account')). INFORMATION_SCHEMA and mysql name the
 * system databases themselves and select nothing.
 */
final class TableNameParser implements StatementVisitor2
{
  private final String systemTable;
  private String schema;
  private String table;

  public TableNameParser(String systemTable)
  {
    this.systemTable = systemTable;
  }

  public String getSchema()
  {
    return schema;
  }

  public String getTable()
  {
    return table;
  }

  @Override
  public void visit(TableName reference) throws ConnectorException2
  {
    if (!StringUtils.equalsIgnoreCase(systemTable, reference.getName()))
    {
      return;
    }
    if (!isSystemDatabase(reference.getSchema()))
    {
      schema = reference.getSchema();
    }
    else if (!isSystemDatabase(reference.getCatalog()))
    {
      schema = reference.getCatalog();
    }
    ExpressionList<ValueExpression> arguments = reference.getFunctionArguments();
    if (arguments != null)
    {
      if (arguments.size() > 0)
      {
        schema = literal(arguments.get(0));
      }
      if (arguments.size() > 1)
      {
        table = literal(arguments.get(1));
      }
    }
  }

  @Override
  public void visit(JoinQueryExpression join) throws ConnectorException2
  {
  }

  @Override
  public void visit(ColumnExpression columnReference) throws ConnectorException2
  {
  }

  @Override
  public void visit(AbstractTask column) throws ConnectorException2
  {
  }

  @Override
  public void visit(QueryExpressionNode select) throws ConnectorException2
  {
  }

  private static boolean isSystemDatabase(String name)
  {
    return StringUtils.isEmpty(name) || StringUtils.equalsIgnoreCase("INFORMATION_SCHEMA", name)
        || StringUtils.equalsIgnoreCase("mysql", name);
  }

  /** The text of a literal argument without its quotes. */
  private static String literal(ValueExpression value)
  {
    String text = value == null ? null : value.toString();
    if (text != null && text.length() >= 2 && (text.charAt(0) == '\'' || text.charAt(0) == '"')
        && text.charAt(text.length() - 1) == text.charAt(0))
    {
      text = text.substring(1, text.length() - 1);
    }
    return StringUtils.isEmpty(text) ? null : text;
  }
}
