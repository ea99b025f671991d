package ObroVo;

/**
 * Receives the columns of a query's result.
 */
public interface ColumnSink {
    void addColumn(ColumnMetadata column);

    ColumnMetadata[] getColumns();
}
