/*
 * Told of each row that a row source reads.
 */
package ObroVo;

public interface RowListener {
    void onRow(RowSource source, FetchQuery row) throws ConnectorException2;
}
