/*
 * Creates reader and writer query results from a protocol request, and takes a listener.
 */
package ObroVo;

public interface MessageProcessor {

    QueryResult createReader(ProtocolRequest request) throws Exception;

    QueryResult createWriter(ProtocolRequest request) throws Exception;

    void setListener(MetadataSource listener);
}
