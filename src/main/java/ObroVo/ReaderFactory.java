package ObroVo;

import java.util.Hashtable;

/**
 * Creates the record reader of a source request; properties are the settings of the connection the
 * readers read from.
 */
public abstract class ReaderFactory {
    public final ClientConfig properties;

    protected ReaderFactory(ClientConfig properties) {
        this.properties = properties;
    }

    public abstract RecordReader createReader(ConnectionSession connection, ProtocolRequest request, EmptyList options,
            int pageSize, int maxRows, String entityName, Hashtable parameters) throws ConnectorException2;
}
