/*
 * Holds one deferred call on a DatabaseSession: each queue method stores an operation code and its
 * arguments, and runPending later makes the matching execute call while holding the session's
 * operationLock, then calls HashUtil.signalAll on that lock. Only one operation is held at a time;
 * queueing again replaces the code, and arguments from an earlier request stay in their fields
 * until overwritten.
 */
package ObroVo;

class PendingOperation
{
    private DatabaseSession target;
    private Object lock;
    private int opCode;
    private AsnException request;
    private String argName;
    private Object argA;
    private Object argB;
    private byte[] data;
    private String schema;
    private String table;
    private String sql;
    private boolean[] flags;

    PendingOperation(DatabaseSession target)
    {
        this.target = target;
        // The session's operationLock is shared, so runPending is serialized with other code that
        // synchronizes on that object.
        this.lock = target.operationLock;
    }

    void queueOpen(AsnException request)
    {
        opCode = 4;
        this.request = request;
    }

    void queueNamed(String argName, AsnException request)
    {
        opCode = 7;
        this.argName = argName;
        this.request = request;
    }

    void queueClose(AsnException request)
    {
        opCode = 5;
        this.request = request;
    }

    void queueImport(byte[] data, String schema, String table, String sql, boolean[] flags)
    {
        opCode = 3;
        this.data = data;
        this.schema = schema;
        this.table = table;
        this.sql = sql;
        this.flags = flags;
    }

    void queueSql(String sql)
    {
        opCode = 2;
        this.sql = sql;
    }

    void queueWithArgs(AsnException request, Object argA, Object argB)
    {
        opCode = 6;
        this.request = request;
        this.argA = argA;
        this.argB = argB;
    }

    void queueCommit(AsnException request)
    {
        opCode = 8;
        this.request = request;
        // Unlike the other queue methods, this clears argA and argB left over from an earlier
        // queueWithArgs.
        this.argA = null;
        this.argB = null;
    }

    void runPending()
    {
        synchronized (lock)
        {
            // The code is copied and reset to 0 before dispatch, so isIdle returns true once
            // dispatch begins; a code of 0 or an unknown one runs nothing but still signals.
            int opCode = this.opCode;
            this.opCode = 0;

            switch (opCode)
            {
                case 4:
                    target.executeOpen(request);
                    break;
                case 7:
                    target.executeNamed(argName, request);
                    break;
                case 5:
                    target.executeClose(request);
                    break;
                case 3:
                    target.executeImport(data, schema, table, sql, flags);
                    break;
                case 2:
                    target.executeSql(sql);
                    break;
                case 6:
                    target.executeWithArgs(request, argA, argB);
                    break;
                case 8:
                    target.executeCommit(request);
                    break;
            }

            HashUtil.signalAll(lock);
        }
    }

    boolean isIdle()
    {
        return opCode == 0;
    }
}
