package ObroVo;

/**
 * Backs up the rows of a table that the schema syncer truncates: backup copies the rows into the
 * backup table, restore empties the table and copies them back.
 */
class TruncateBackupHandler extends TableBackupBase
{
  public TruncateBackupHandler(BaseJdbcDriver connection, boolean useTransaction, ConnectionLogger logger)
  {
    super(connection, useTransaction, logger);
  }

  @Override
  public void backup(TableName table) throws Exception
  {
    if (!hasState(1)) return;

    TableName bakTableName = getBackupTable(table);
    boolean preIsAuto = this.connection.isAutoCommit();
    try
    {
      ColumnUtils.beginTransaction(this.connection, true, this.useTransaction, this.logger);
      this.connection.createTempTable(table, bakTableName, true, new BulkOptions());
      ColumnUtils.copyTableData(this.connection, table, bakTableName);
      ColumnUtils.commitTransaction(this.connection, true, this.useTransaction, this.logger);
      this.state = 2;
    } catch (Exception ex) {
      ColumnUtils.rollbackTransaction(this.connection, true, this.useTransaction, this.logger);
      if (this.logger != null) {
        this.logger.logFormatted(2, LogCategory.TABLE.forSource(this.connection.getLogName()), "Unable to copy the rows of the table '{0}' for backup. Error: {1}", table.getFullName(), StringUtils.getMessage(ex));
      }
      throw ex;
    }
    finally {
      ColumnUtils.setAutoCommit(this.connection, preIsAuto);
    }
  }

  @Override
  public void restore(TableName table) throws Exception
  {
    if (!hasState(2)) return;

    TableName bakTableName = getBackupTable(table);
    boolean preIsAuto = this.connection.isAutoCommit();
    try
    {
      ColumnUtils.beginTransaction(this.connection, true, this.useTransaction, this.logger);
      ColumnUtils.truncateTable(this.connection, table);
      ColumnUtils.copyTableData(this.connection, bakTableName, table);
      ColumnUtils.dropTable(this.connection, bakTableName);
      ColumnUtils.commitTransaction(this.connection, true, this.useTransaction, this.logger);
      this.state = 1;
    } catch (Exception ex) {
      ColumnUtils.rollbackTransaction(this.connection, true, this.useTransaction, this.logger);
      if (this.logger != null) {
        this.logger.logFormatted(2, LogCategory.TABLE.forSource(this.connection.getLogName()), "Unable to restore the rows of the table '{0}' from the backup. Error: {1}", table.getFullName(), StringUtils.getMessage(ex));
      }
      throw ex;
    }
    finally {
      ColumnUtils.setAutoCommit(this.connection, preIsAuto);
    }
  }
}
