package ObroVo;

/**
 * Receives the rows that a CRM request returns, one call per row, while the request runs.
 */
public interface ResponseCollector {
    void collect(ConnectionProperties2 row) throws ConnectorException2;
}
