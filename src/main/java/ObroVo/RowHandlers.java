package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The row sinks of the query engine.
 */
public final class RowHandlers {
    private RowHandlers() {
    }

    /**
     * Keeps the rows of a query in memory; the query is pending while no row was received and the
     * sink holds fewer rows than the query's row limit.
     */
    public static class QueryRowSink implements RowSink {
        private final QueryEnvironment environment;
        private final List<Object[]> rows = new ArrayList<Object[]>();

        public QueryRowSink(QueryEnvironment environment) {
            this.environment = environment;
        }

        @Override
        public void addRow(Object[] row) throws Exception {
            rows.add(row);
            QueryOptions options = environment.getOptions();
            int limit = options == null ? -1 : options.getLimit();
            environment.setPending(limit <= 0 || rows.size() < limit);
        }

        @Override
        public List<Object[]> getRows() {
            return rows;
        }
    }
}
