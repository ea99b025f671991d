/*
 * Reads the changes of a source table for replication: createSession runs the request of the
 * session against the source's change log and returns the changed rows.
 */
package ObroVo;

public interface RequestExecutor {
    ColumnAlterSpec createSession(ConnectionSession session, EmptyList parameters) throws Exception;

    void close() throws Exception;
}
