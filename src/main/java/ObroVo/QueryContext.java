/*
 * Session interface that adds per-query state on top of a connection session. This state covers an
 * insert-values config, the current table request, named attributes, results stored per table,
 * parameters, per-table state objects, and the passthrough and native flags.
 */
package ObroVo;

import java.util.Hashtable;

public interface QueryContext extends ConnectionSession
{
    void setConfig(InsertValues config);
    InsertValues getConfig();
    boolean isConnected();
    void setRequest(TableName request);
    TableName getRequest2();
    void putAttribute(String name, SessionValue value);
    SessionValue getAttribute(String name);
    ConnectionSession getDelegate();
    Hashtable<Object, Hashtable<String, Object>> getCache();
    void storeResult(TableName lookup, ValueExpression result);
    ValueExpression loadResult(TableName lookup);
    EmptyList getParameters();
    void putTableState(Object key, Object state);
    Object getTableState(Object key);
    boolean isPassthrough();
    void setNative(boolean nativeQuery);
}
