package ObroVo;

import java.util.List;

/**
 * Receives the rows of a query's result.
 */
public interface RowSink {
    void addRow(Object[] row) throws Exception;

    List<Object[]> getRows();
}
