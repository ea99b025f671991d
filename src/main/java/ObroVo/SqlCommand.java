package ObroVo;

/**
 * A statement that the driver runs as a command rather than as a query or a change of rows:
 * procedure calls (EXEC, CALL), the cache and replication statements (CACHE, REPLICATE,
 * CHECKCACHE, GETDELETED, DROP CACHE, LOAD MEMORY), the view statements (CREATE, ALTER and
 * REFRESH [LOCAL] VIEW), SHOW, RESET, the transaction statements (BEGIN, COMMIT, ROLLBACK,
 * SAVEPOINT) and updategrams. It holds the command word, the table or procedure it names, the
 * query or arguments that follow and, where the rest of the statement is not parsed, that text.
 */
public class SqlCommand extends JoinQueryExpression {

    private final String command;

    private String objectType;

    private QueryExpressionNode query;

    private ExpressionList<ValueExpression> arguments = new ExpressionList<ValueExpression>();

    private String text;

    /**
     * @param command the command word(s) in upper case, e.g. "CACHE", "CALL", "DROP CACHE"
     */
    public SqlCommand(String command, ValueResolver resolver) {
        super(resolver);
        this.command = command;
    }

    public String getCommand() {
        return this.command;
    }

    public boolean isCommand(String name) {
        return this.command.equalsIgnoreCase(name);
    }

    /**
     * The kind of view a view command names: VIEW or LOCAL VIEW.
     */
    public String getViewType() {
        return this.objectType;
    }

    public void setViewType(String objectType) {
        this.objectType = objectType;
    }

    /**
     * The query of the command (the SELECT of a CACHE, REPLICATE or view definition), or null.
     */
    public QueryExpressionNode getQuery() {
        return this.query;
    }

    public void setQuery(QueryExpressionNode query) {
        this.query = query;
    }

    /**
     * The arguments of a procedure call in their order; a named argument (@name = value) is a
     * ColumnReference with the name and the value.
     */
    public ExpressionList<ValueExpression> getArguments() {
        return this.arguments;
    }

    /**
     * The text of the statement after the command words, for the commands whose rest is not
     * parsed (an updategram, the statement of LOAD MEMORY, the options of a cache command).
     */
    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Visits the command, its table, its arguments and its query.
     */
    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        visitor.visit(this);
        if (table != null) {
            table.accept(visitor);
        }
        for (ValueExpression argument : this.arguments) {
            argument.accept(visitor);
        }
        if (where != null) {
            where.accept(visitor);
        }
        if (this.query != null) {
            this.query.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        SqlCommand copy = new SqlCommand(this.command, resolver);
        copy.copyFrom(this);
        copy.objectType = this.objectType;
        copy.query = this.query == null ? null : (QueryExpressionNode) this.query.clone();
        copy.arguments = copyList(this.arguments);
        copy.text = this.text;
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(this.command);
        if (this.objectType != null) {
            sb.append(' ').append(this.objectType);
        }
        if (table != null) {
            sb.append(' ').append(table);
        }
        if (!this.arguments.isEmpty()) {
            sb.append(' ');
            for (int i = 0; i < this.arguments.size(); i++) {
                sb.append(i > 0 ? ", " : "").append(argumentText(this.arguments.get(i)));
            }
        }
        if (this.query != null) {
            sb.append(this.objectType != null ? " AS " : " ").append(this.query);
        }
        if (this.text != null) {
            sb.append(' ').append(this.text);
        }
        return sb.toString();
    }

    private static String argumentText(ValueExpression argument) {
        if (argument instanceof ColumnReference && ((ColumnReference) argument).hasValue()) {
            return ((ColumnReference) argument).getName() + " = " + ((ColumnReference) argument).getValueExpression();
        }
        return String.valueOf(argument);
    }
}
