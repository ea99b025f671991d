package ObroVo;

/**
 * The base of the backup handlers: the cache connection, the logger and the state of the backup
 * (1 = no backup is held, 2 = the table is backed up), and the name of the backup table.
 */
abstract class TableBackupBase implements BackupHandler
{
  protected BaseJdbcDriver connection;
  protected boolean useTransaction;
  protected ConnectionLogger logger;
  protected int state = 1;

  protected TableBackupBase(BaseJdbcDriver connection, boolean useTransaction, ConnectionLogger logger)
  {
    this.connection = connection;
    this.useTransaction = useTransaction;
    this.logger = logger;
  }

  protected boolean hasState(int state)
  {
    return this.state == state;
  }

  /**
   * The backup table: the table's name with the suffix _bak, in the same catalog and schema.
   */
  protected TableName getBackupTable(TableName table)
  {
    return new TableName(table.getCatalog(), table.getSchema(), table.getName() + "_bak");
  }

  /**
   * The transfer succeeded: the backup table is dropped.
   */
  public void commit(TableName table) throws Exception
  {
    if (!hasState(2)) return;
    TableName bakTableName = getBackupTable(table);
    try
    {
      ColumnUtils.dropTable(this.connection, bakTableName);
    } catch (Exception ex) {
      if (this.logger != null) {
        this.logger.logFormatted(2, LogCategory.TABLE.forSource(this.connection.getLogName()), "Unable to drop the backup table '{0}'. Error: {1}", bakTableName.getFullName(), StringUtils.getMessage(ex));
      }
    }
    this.state = 1;
  }

  /**
   * The transfer failed: the table is restored from the backup.
   */
  public void rollback(TableName table) throws Exception
  {
    restore(table);
  }
}
