package ObroVo;

import java.util.Hashtable;
import java.util.List;

/**
 * Reads the rows of a query (FetchXML text or an operation) through the service of a connection:
 * open starts the reading, fetchRows gives the rows read. The query runs under the given context.
 */
abstract class PageProvider {

    protected ServiceConnection service;

    protected CoreConnection connection;

    protected OperationContext session;

    protected Object queryObject;

    protected Hashtable parameters;

    protected PageProvider(ServiceConnection service, OperationContext context, Object query, Hashtable parameters) {
        this.service = service;
        this.connection = service.getConnection();
        this.session = context;
        this.queryObject = query;
        this.parameters = parameters;
    }

    public abstract void open() throws Exception;

    public abstract List<ConnectionProperties2> fetchRows() throws ConnectorException2;

    /**
     * The settings of the connection.
     */
    protected ClientConfig getOptions() {
        return this.connection;
    }
}
