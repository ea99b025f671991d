package ObroVo;

/**
 * The target of the operations that other threads queue for a session (PendingOperation): open,
 * close, a named operation, an import of data into a table, a SQL statement, an operation with two
 * arguments and a commit. The thread that owns the session runs a queued operation while it holds
 * operationLock and then wakes the threads waiting on the lock; the subclass does the work.
 */
abstract class DatabaseSession
{
    final Object operationLock = new Object();

    abstract void executeOpen(AsnException request);

    abstract void executeNamed(String name, AsnException request);

    abstract void executeClose(AsnException request);

    abstract void executeImport(byte[] data, String schema, String table, String sql, boolean[] flags);

    abstract void executeSql(String sql);

    abstract void executeWithArgs(AsnException request, Object argA, Object argB);

    abstract void executeCommit(AsnException request);
}
