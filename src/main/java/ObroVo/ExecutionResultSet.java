package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a query that the ExecModel decomposed: execute has the decomposer scan the
 * query's tables and do the rest of the query in memory, and the rows are then read like any
 * other result.
 */
public class ExecutionResultSet implements ColumnAlterSpec {
    private final DataAccessProvider model;
    private ColumnMetadata[] columns = new ColumnMetadata[0];
    private List<Object[]> rows = new ArrayList<Object[]>();
    private int position = -1;
    private Consumer consumer;

    public ExecutionResultSet(DataAccessProvider model) {
        this.model = model;
    }

    /**
     * Runs the decomposed query of the session and keeps its rows.
     */
    public void execute(QueryContext session, int fetchSize, QueryDecomposer decomposer) throws Exception {
        QueryDecomposer.Rows result = decomposer.run(session, fetchSize, model);
        setRows(result.getColumns(), result.getRows());
    }

    /**
     * Sets the columns and rows of the result and moves before the first row.
     */
    void setRows(ColumnMetadata[] columns, List<Object[]> rows) {
        this.columns = columns == null ? new ColumnMetadata[0] : columns;
        this.rows = rows == null ? new ArrayList<Object[]>() : rows;
        this.position = -1;
    }

    @Override
    public boolean isScrollable() throws Exception {
        return true;
    }

    @Override
    public boolean next() throws Exception {
        if (position + 1 >= rows.size()) {
            position = rows.size();
            return false;
        }
        position++;
        if (consumer != null) {
            consumer.accept(rows.get(position));
        }
        return true;
    }

    /**
     * Moves to a row: -1 is before the first row; another value moves by that many rows.
     */
    @Override
    public boolean move(int relative) throws Exception {
        if (relative == -1) {
            position = -1;
            return true;
        }
        int target = position + relative;
        if (target < 0 || target >= rows.size()) {
            return false;
        }
        position = target;
        return true;
    }

    @Override
    public void close() throws Exception {
        rows = new ArrayList<Object[]>();
        position = -1;
    }

    @Override
    public ColumnMetadata[] getColumns() throws Exception {
        return columns;
    }

    @Override
    public Object getValue(int column) throws Exception {
        if (position < 0 || position >= rows.size()) {
            throw new Exception("The result is not positioned on a row.");
        }
        if (column < 0 || column >= columns.length) {
            throw new Exception("Column index " + column + " is out of range.");
        }
        return rows.get(position)[column];
    }

    @Override
    public Object getValueAt(int column, int type) throws Exception {
        return getValue(column);
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    /** A query affects no rows: -1, so that statements take the result for a result set, not an update count. */
    @Override
    public int getRowCount() throws Exception {
        return -1;
    }

    /**
     * The consumer is handed each row as the cursor reaches it.
     */
    @Override
    public void setListener(Consumer consumer) {
        this.consumer = consumer;
    }
}
