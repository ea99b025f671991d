package ObroVo;

/**
 * A statement of the remoting server that answers a query from its own schema rather than from
 * a database: prepare() checks that a query is set, createResultSet() reads the answer through
 * loadSchema(). The mode says how the statement was run (1: as a query).
 */
abstract class SchemaQueryStatement
{
  protected CoreConnection connection;
  protected QueryExpression query;
  protected int mode;
  protected EmptyList parameters;
  private boolean prepared;

  public void setConnection(CoreConnection connection)
  {
    this.connection = connection;
  }

  public void setQuery(QueryExpression query)
  {
    this.query = query;
    this.prepared = false;
  }

  public void setMode(int mode)
  {
    this.mode = mode;
  }

  public void prepare() throws Exception
  {
    if (query == null)
    {
      throw new ConnectorException2("INFORMATION_SCHEMA", "No SQL statement to prepare.");
    }
    if (query.getParseError() != null)
    {
      throw query.getParseError();
    }
    prepared = true;
  }

  public ColumnAlterSpec createResultSet(EmptyList parameters) throws Exception
  {
    if (!prepared)
    {
      prepare();
    }
    this.parameters = parameters;
    return loadSchema();
  }

  protected abstract ColumnAlterSpec loadSchema() throws Exception;
}
