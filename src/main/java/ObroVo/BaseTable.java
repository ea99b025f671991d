package ObroVo;

/**
 * A table of a query plan: its alias, the table it reads, when it has one, and the provider of the
 * context its queries run in.
 */
public class BaseTable implements TableProvider {
    private final String alias;
    private final TableName table;
    private final QueryContextProvider contexts;

    public BaseTable(String alias, TableName table, QueryContextProvider contexts) {
        this.alias = alias;
        this.table = table;
        this.contexts = contexts;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public TableName getTable() {
        return table;
    }

    @Override
    public QueryContext getContext() {
        return contexts == null ? null : contexts.getContext();
    }
}
