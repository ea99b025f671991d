package ObroVo;

/**
 * The dialect that SQL text is read and written in.
 */
public class ParseContext {
    private final ValueResolver resolver;

    public ParseContext(ValueResolver resolver) {
        this.resolver = resolver;
    }

    public ValueResolver getResolver() {
        return resolver;
    }

    /**
     * The SQL text of an expression in the dialect.
     */
    public String format(ValueExpression expression) throws Exception {
        return DatabaseProvider.create(resolver).formatExpression(expression);
    }

    /**
     * The SQL text of a table reference in the dialect.
     */
    public String format(TableName table) throws Exception {
        return DatabaseProvider.create(resolver).formatTableName(table);
    }
}
