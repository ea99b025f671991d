package ObroVo;

/**
 * Keeps a copy of a destination table while the schema syncer replaces or truncates it: backup
 * before the change, commit when the transfer succeeded (the copy is dropped) and rollback when it
 * failed (the table is put back from the copy).
 */
interface BackupHandler
{
  void backup(TableName table) throws Exception;

  void restore(TableName table) throws Exception;

  void commit(TableName table) throws Exception;

  void rollback(TableName table) throws Exception;
}
