/*
 * A prepared statement of the engine: the request to run, the settings of the connection it runs
 * on, its transaction isolation and auto-commit mode, its options and the properties set on it,
 * and whether it has been closed.
 */
package ObroVo;

import java.util.Hashtable;

public class ResultBuilder implements ConnectionSession {
    private final MetadataSource session;
    private ProtocolRequest request;
    private EmptyList options;
    private int isolationLevel;
    private boolean autoCommit = true;
    private boolean closed;
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    public ResultBuilder(MetadataSource session, ProtocolRequest request) {
        this.session = session;
        this.request = request;
    }

    @Override
    public MetadataSource getSession() {
        return this.session;
    }

    @Override
    public int getIsolationLevel() {
        return this.isolationLevel;
    }

    @Override
    public void setIsolationLevel(int level) {
        this.isolationLevel = level;
    }

    @Override
    public boolean isAutoCommit() {
        return this.autoCommit;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    @Override
    public ProtocolRequest getRequest() {
        return this.request;
    }

    @Override
    public void setRequest(ProtocolRequest req) {
        this.request = req;
    }

    @Override
    public EmptyList getOptions() {
        return this.options;
    }

    @Override
    public void setOptions(EmptyList opts) {
        this.options = opts;
    }

    @Override
    public void close() throws Exception {
        this.closed = true;
    }

    @Override
    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public void setProperty(String name, String value) {
        if (value == null) {
            this.properties.remove(name);
        } else {
            this.properties.put(name, value);
        }
    }
}
