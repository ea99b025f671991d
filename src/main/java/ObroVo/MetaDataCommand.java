package ObroVo;

/**
 * The base of the commands that read the metadata of a table of a database the remoting
 * server serves: the database name, the table name and the tables (ValueHolder) of the
 * database.
 */
abstract class MetaDataCommand
{
  protected String queryName;
  protected String tableName;
  protected ValueHolder valueSource;

  /** The database the command reads. */
  public void setDatabase(String database)
  {
    this.queryName = database;
  }

  public void setTable(String table)
  {
    this.tableName = table;
  }

  public void setTables(ValueHolder tables)
  {
    this.valueSource = tables;
  }
}
