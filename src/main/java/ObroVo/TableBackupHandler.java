/*
 * Swaps a table with its backup copy inside a transaction. The state field records the phase:
 * backup runs only in state 1 and moves to 2, and restore runs only in state 2 and moves back to
 * 1. A step that fails triggers a rollback and a rethrow and leaves the state unchanged. The
 * connection's auto-commit setting is always restored afterwards.
 */
package ObroVo;

class TableBackupHandler extends TableBackupBase
{
  /**
   * Kept here as well as in the base class because every ColumnUtils transaction call takes it.
   */
  private boolean forceDrop;

  public TableBackupHandler(BaseJdbcDriver connection, boolean forceDrop, ConnectionLogger logger)
  {
    super(connection, forceDrop, logger);
    this.forceDrop = forceDrop;
  }

  @Override
  public void backup(TableName table) throws Exception
  {
    // Calls made in the wrong state return quietly instead of failing.
    if (!hasState(1)) return;

    TableName bakTableName = getBackupTable(table);

    boolean preIsAuto = this.connection.isAutoCommit();
    try
    {
      ColumnUtils.beginTransaction(this.connection, true, this.forceDrop, this.logger);

      try
      {
        // A leftover backup table must go before the rename. A drop failure, such as no backup
        // existing yet, is only logged so the backup can continue.
        ColumnUtils.dropTable(this.connection, bakTableName);
      } catch (Exception ex) {
        if (this.logger != null) {
          this.logger.logFormatted(5, LogCategory.TABLE.forSource(this.connection.getLogName()), "Unable to drop the table '{0}' for backup. Error: {1}", table.getFullName(), StringUtils.getMessage(ex));
        }

      }

      try
      {
        // A rename failure is logged and rethrown, so the rollback below undoes the drop.
        ColumnUtils.renameTable(this.connection, table, bakTableName);
      } catch (Exception ex) {
        if (this.logger != null) {
          this.logger.logFormatted(
            2, 
            LogCategory.TABLE.forSource(this.connection.getLogName()).forSource("[Insert Temporary Table Mode]"), "Unable to rename the table '{0}' for backup. Error: {1}", table.getFullName(), StringUtils.getMessage(ex));
        }

        throw ex;
      }

      ColumnUtils.commitTransaction(this.connection, true, this.forceDrop, this.logger);
      // Set only after the commit succeeds, so restore sees state 2 only when the backup really
      // exists.
      this.state = 2;
    } catch (Exception ex) {
      ColumnUtils.rollbackTransaction(this.connection, true, this.forceDrop, this.logger);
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

    boolean preIsAuto = this.connection.isAutoCommit();
    try
    {
      ColumnUtils.beginTransaction(this.connection, true, this.forceDrop, this.logger);
      try
      {
        // Unlike in backup, a drop failure here aborts the restore, because the rename needs the
        // name to be free.
        ColumnUtils.dropTable(this.connection, table);
      } catch (Exception ex) {
        if (this.logger != null) {
          this.logger.logFormatted(5, LogCategory.TABLE.forSource(this.connection.getLogName()), "Unable to drop the table '{0}' for restoration. Error: {1}", table.getFullName(), StringUtils.getMessage(ex));
        }

        throw ex;
      }

      TableName bakTableName = getBackupTable(table);
      try
      {
        ColumnUtils.renameTable(this.connection, bakTableName, table);
      } catch (Exception ex) {
        if (this.logger != null) {
          this.logger.logFormatted(
            2, 
            LogCategory.TABLE.forSource(this.connection.getLogName()), "Unable to rename the backup table back to the table '{0}' for restoration. Error: {1}", table.getFullName(), StringUtils.getMessage(ex));
        }

        throw ex;
      }

      ColumnUtils.commitTransaction(this.connection, true, this.forceDrop, this.logger);
      // Returning to state 1 allows a later backup of the same table.
      this.state = 1;
    } catch (Exception ex) {
      ColumnUtils.rollbackTransaction(this.connection, true, this.forceDrop, this.logger);
      throw ex;
    }
    finally {
      ColumnUtils.setAutoCommit(this.connection, preIsAuto);
    }
  }
}
