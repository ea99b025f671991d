package ObroVo;

/**
 * A plan node that produces rows: each fetch gives the next row (a tuple of its values) for the
 * request; close releases what the node read from.
 */
public interface RowProducer {
    SqlValue fetch(FetchRequest request) throws Exception;

    void close() throws Exception;
}
