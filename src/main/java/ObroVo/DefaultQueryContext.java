package ObroVo;

import java.util.Hashtable;

/**
 * The context of a query that the ExecModel runs on behalf of a session: it has its own request,
 * parameters and value bindings and takes the connection, isolation level, auto commit mode and
 * options of the session it was created for. A context with value bindings (an outer row that a
 * sub-query refers to) is connected: the ExecModel runs it itself without asking the source.
 */
public class DefaultQueryContext implements QueryContext {
    private final ConnectionSession delegate;
    private ProtocolRequest request;
    private final EmptyList parameters;
    private InsertValues config;
    private TableName table;
    private boolean closed;
    private boolean passthrough;
    private boolean nativeQuery;
    private int isolationLevel;
    private boolean autoCommit = true;
    private EmptyList options;
    private final Hashtable<String, String> properties = new Hashtable<String, String>();
    private final Hashtable<String, SessionValue> attributes = new Hashtable<String, SessionValue>();
    private final Hashtable<String, ValueExpression> results = new Hashtable<String, ValueExpression>();
    private final Hashtable<String, Object> tableStates = new Hashtable<String, Object>();
    private Hashtable<Object, Hashtable<String, Object>> cache;

    public DefaultQueryContext(ConnectionSession delegate, ProtocolRequest request, EmptyList parameters, InsertValues config) {
        this.delegate = delegate;
        this.request = request;
        this.parameters = parameters != null ? parameters : (delegate instanceof QueryContext ? ((QueryContext) delegate).getParameters() : new EmptyList());
        this.config = config;
        if (delegate instanceof QueryContext) {
            this.passthrough = ((QueryContext) delegate).isPassthrough();
        }
    }

    private static String keyOf(Object key) {
        if (key instanceof TableName) {
            TableName t = (TableName) key;
            return ("table:" + t.getQualifiedName() + "/" + t.getAliasOrName()).toLowerCase();
        }
        return String.valueOf(key);
    }

    @Override
    public MetadataSource getSession() {
        return delegate == null ? null : delegate.getSession();
    }

    @Override
    public int getIsolationLevel() {
        return delegate == null ? isolationLevel : delegate.getIsolationLevel();
    }

    @Override
    public void setIsolationLevel(int level) {
        if (delegate == null) {
            isolationLevel = level;
        } else {
            delegate.setIsolationLevel(level);
        }
    }

    @Override
    public boolean isAutoCommit() {
        return delegate == null ? autoCommit : delegate.isAutoCommit();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) {
        if (delegate == null) {
            this.autoCommit = autoCommit;
        } else {
            delegate.setAutoCommit(autoCommit);
        }
    }

    @Override
    public ProtocolRequest getRequest() {
        return request;
    }

    @Override
    public void setRequest(ProtocolRequest req) {
        this.request = req;
    }

    @Override
    public EmptyList getOptions() {
        return options != null || delegate == null ? options : delegate.getOptions();
    }

    @Override
    public void setOptions(EmptyList opts) {
        this.options = opts;
    }

    /**
     * Closes this context only; the session it was created for stays open.
     */
    @Override
    public void close() throws Exception {
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * Keeps the property and hands it on to the session; QueryPassthrough also switches this
     * context to pass its query through.
     */
    @Override
    public void setProperty(String name, String value) {
        if (name == null) {
            return;
        }
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
        if ("QueryPassthrough".equalsIgnoreCase(name)) {
            passthrough = StringUtils.toBoolean(value, false);
        }
        if (delegate != null) {
            delegate.setProperty(name, value);
        }
    }

    public String getProperty(String name) {
        return name == null ? null : properties.get(name);
    }

    @Override
    public void setConfig(InsertValues config) {
        this.config = config;
    }

    @Override
    public InsertValues getConfig() {
        return config;
    }

    @Override
    public boolean isConnected() {
        return config != null;
    }

    @Override
    public void setRequest(TableName request) {
        this.table = request;
    }

    @Override
    public TableName getRequest2() {
        if (table == null && request != null && request.getConnection() != null) {
            return request.getConnection().getTable();
        }
        return table;
    }

    @Override
    public void putAttribute(String name, SessionValue value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    @Override
    public SessionValue getAttribute(String name) {
        if (name == null) {
            return null;
        }
        SessionValue value = attributes.get(name);
        if (value == null && delegate instanceof QueryContext) {
            value = ((QueryContext) delegate).getAttribute(name);
        }
        return value;
    }

    @Override
    public ConnectionSession getDelegate() {
        return delegate;
    }

    /**
     * The cache shared by all contexts of one session.
     */
    @Override
    public synchronized Hashtable<Object, Hashtable<String, Object>> getCache() {
        if (delegate instanceof QueryContext) {
            return ((QueryContext) delegate).getCache();
        }
        if (cache == null) {
            cache = new Hashtable<Object, Hashtable<String, Object>>();
        }
        return cache;
    }

    @Override
    public void storeResult(TableName lookup, ValueExpression result) {
        if (result == null) {
            results.remove(keyOf(lookup));
        } else {
            results.put(keyOf(lookup), result);
        }
    }

    @Override
    public ValueExpression loadResult(TableName lookup) {
        ValueExpression result = results.get(keyOf(lookup));
        if (result == null && delegate instanceof QueryContext) {
            result = ((QueryContext) delegate).loadResult(lookup);
        }
        return result;
    }

    @Override
    public EmptyList getParameters() {
        return parameters;
    }

    @Override
    public void putTableState(Object key, Object state) {
        if (state == null) {
            tableStates.remove(keyOf(key));
        } else {
            tableStates.put(keyOf(key), state);
        }
    }

    @Override
    public Object getTableState(Object key) {
        Object state = tableStates.get(keyOf(key));
        if (state == null && delegate instanceof QueryContext) {
            state = ((QueryContext) delegate).getTableState(key);
        }
        return state;
    }

    @Override
    public boolean isPassthrough() {
        return passthrough;
    }

    @Override
    public void setNative(boolean nativeQuery) {
        this.nativeQuery = nativeQuery;
    }

    /**
     * True when the query is a native query of the source, which is sent as it is.
     */
    public boolean isNative() {
        return nativeQuery;
    }
}
