package ObroVo;

/**
 * Receives the items (FetchQuery) that an operation of a script run produces, one at a time.
 */
public interface ItemHandler {
    void handle(ExecutionContext2 context, FetchQuery item) throws ConnectorException2;
}
