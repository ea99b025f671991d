package ObroVo;

/**
 * Entry points of the SQL parser for the statements that read parts of themselves: a table
 * name, a value expression, and whether a value is a parameter rather than a literal. The work
 * is done by SqlParser on the statement's tokenizer and dialect.
 */
public final class NameParser {

    private NameParser() {
    }

    /** True for a parameter (named or "?"), false for a literal or any other expression. */
    public static boolean isParameter(ValueExpression value) {
        return value instanceof ParameterInfo && ((ParameterInfo) value).isPlaceholder();
    }

    /** Reads a [catalog.][schema.]table name. */
    public static TableName parseTableName(ExpressionTokenizer in) throws Exception {
        return new SqlParser(in, null).parseTableName();
    }

    /** Reads a table name as the dialect reads and adjusts it. */
    public static TableName parseTableName(ExpressionTokenizer in, ValueResolver dialect) throws Exception {
        return new SqlParser(in, dialect).parseTableName();
    }

    /** Reads a value expression in the dialect of the statement. */
    public static ValueExpression parseExpression(ExpressionTokenizer in, JoinQueryExpression statement) throws Exception {
        return new SqlParser(in, statement.getResolver()).parseExpression();
    }

    /**
     * Gives the statement the name that follows as its target, without reading past it: the
     * statement reads the name itself next.
     */
    public static void parse(JoinQueryExpression statement, ExpressionTokenizer in) throws Exception {
        int mark = in.mark();
        TableName target = parseTableName(in, statement.getResolver());
        in.reset(mark);
        statement.setTable(target);
    }
}
