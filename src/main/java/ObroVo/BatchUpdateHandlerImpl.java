package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a batch of statements on a connection: execute queues a statement with its parameters,
 * getUpdateCounts runs the queued ones in order and keeps, per statement, its update count or the
 * error it failed with, and flush forgets them. A failed statement does not stop the rest; inserts
 * of values into one table go to the service together, in bulk. The first batch of a run also
 * forgets the results of an earlier run.
 */
class BatchUpdateHandlerImpl implements BatchUpdateHandler
{
  private final CoreConnection connection;
  private final List<QueryExpression> queries = new ArrayList<QueryExpression>();
  private final List<EmptyList> parameters = new ArrayList<EmptyList>();
  private int[] counts = new int[0];
  private Exception[] errors = new Exception[0];

  public BatchUpdateHandlerImpl(CoreConnection connection)
  {
    this.connection = connection;
  }

  public void setFirstBatch(boolean firstBatch)
  {
    if (firstBatch)
    {
      this.counts = new int[0];
      this.errors = new Exception[0];
    }
  }

  @Override
  public void execute(ConnectionSession session, QueryExpression query) throws Exception
  {
    execute(session, query, null);
  }

  @Override
  public void execute(ConnectionSession session, QueryExpression query, EmptyList params) throws Exception
  {
    this.queries.add(query);
    this.parameters.add(params);
  }

  @Override
  public void flush() throws Exception
  {
    this.queries.clear();
    this.parameters.clear();
  }

  @Override
  public int[] getUpdateCounts() throws Exception
  {
    int n = this.queries.size();
    this.counts = new int[n];
    this.errors = new Exception[n];
    StatementCreator creator = new StatementCreator();
    if (n > 1 && isBulkInsert())
      return insertBulk(creator);
    for (int i = 0; i < n; i++)
    {
      CrmBaseStatement statement = null;
      ColumnAlterSpec result = null;
      try
      {
        statement = creator.createDescriptorFor(this.connection, this.queries.get(i));
        result = statement.execute(this.parameters.get(i));
        int count = result == null ? 0 : result.getRowCount();
        this.counts[i] = count < 0 ? 0 : count;
      }
      catch (Exception e)
      {
        this.counts[i] = java.sql.Statement.EXECUTE_FAILED;
        this.errors[i] = e;
      }
      finally
      {
        if (result != null)
          result.close();
        if (statement != null)
          statement.close();
      }
    }
    return this.counts.clone();
  }

  /** Whether the statements all insert values into one table of the service and the provider inserts in bulk. */
  private boolean isBulkInsert()
  {
    String table = this.queries.get(0).getTableName();
    for (QueryExpression query : this.queries)
    {
      if (query.getInsertValues() == null || query.getInsertValues().getSourceQuery() != null
          || TableUtil.isTempTable(query.getTableName()) || !StringUtils.equalsIgnoreCase(table, query.getTableName()))
        return false;
    }
    return this.connection.getBool(ProviderOption.IsBulkModeSupport, false);
  }

  /**
   * Inserts the rows of the statements into the table's #TEMP table and then all of them with
   * INSERT INTO table SELECT FROM table#TEMP, which the service gets in batches of BatchSize.
   */
  private int[] insertBulk(StatementCreator creator) throws Exception
  {
    TableName table = this.queries.get(0).getStatement().getTable();
    TableName staging = TableUtil.getStagingTable(table);
    DatabaseProvider provider = DatabaseProvider.createDefault();
    try
    {
      for (int i = 0; i < this.queries.size(); i++)
      {
        QueryExpression query = (QueryExpression) this.queries.get(i).clone();
        query.getStatement().setTable(staging);
        creator.createDescriptorFor(this.connection, query).execute(this.parameters.get(i)).close();
      }
      String columns = provider.formatColumns(this.queries.get(0).getInsertValues().getColumns());
      CrmBaseStatement insert = creator.createDescriptorFor(this.connection, QueryExpression.parse("INSERT INTO " + provider.formatTable(table)
          + " (" + columns + ") SELECT " + columns + " FROM " + provider.formatTable(staging)));
      // run on the connection's chain; LastResultInfo then holds the rows' outcomes
      ColumnAlterSpec result = insert.processResult(this.connection.getConnectionChain().executeQuery(insert.execute(), null, 0));
      result.close();
      // the outcome of each row in order (LastResultInfo): a row the service refused, or did not reach, failed
      ConnectionProperties2[] outcomes = this.connection.getSessionStore().selectRows("LastResultInfo");
      for (int i = 0; i < this.counts.length; i++)
      {
        boolean done = i < outcomes.length && StringUtils.toBoolean(outcomes[i].getProperty("Success"), false);
        this.counts[i] = done ? 1 : java.sql.Statement.EXECUTE_FAILED;
        if (!done && i < outcomes.length)
          this.errors[i] = new ConnectorException2(outcomes[i].getProperty("ErrorStatusCode"), outcomes[i].getProperty("ErrorMessage"));
      }
    }
    catch (Exception e)
    {
      java.util.Arrays.fill(this.counts, java.sql.Statement.EXECUTE_FAILED);
      java.util.Arrays.fill(this.errors, e);
    }
    finally
    {
      this.connection.getSessionStore().dropTable(staging);
    }
    return this.counts.clone();
  }

  @Override
  public int getStatus(int index)
  {
    return index >= 0 && index < this.counts.length ? this.counts[index] : java.sql.Statement.SUCCESS_NO_INFO;
  }

  @Override
  public Exception getError(int index)
  {
    return index >= 0 && index < this.errors.length ? this.errors[index] : null;
  }

  @Override
  public int getCount()
  {
    return this.queries.size();
  }
}
