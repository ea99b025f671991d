package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The column sinks of the query engine.
 */
public final class ColumnHandlers {
    private ColumnHandlers() {
    }

    /**
     * Keeps the columns of a query; with a case insensitive query a column whose name is already
     * there (ignoring case) is not added again.
     */
    public static class QueryColumnSink implements ColumnSink {
        private final QueryEnvironment environment;
        private final List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();

        public QueryColumnSink(QueryEnvironment environment) {
            this.environment = environment;
        }

        @Override
        public void addColumn(ColumnMetadata column) {
            for (ColumnMetadata c : columns) {
                String a = c.getColumnName();
                String b = column.getColumnName();
                if (a != null && (environment.isCaseInsensitive() ? a.equalsIgnoreCase(b) : a.equals(b))) {
                    return;
                }
            }
            columns.add(column);
        }

        @Override
        public ColumnMetadata[] getColumns() {
            return columns.toArray(new ColumnMetadata[columns.size()]);
        }
    }
}
