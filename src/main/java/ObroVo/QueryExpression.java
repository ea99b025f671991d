package ObroVo;

import java.util.ArrayList;

/**
 * A statement as the driver runs it: its SQL text, the statement node that the parser built
 * from it (null for a text that is run as it is, or that could not be parsed), its kind and,
 * when the text could not be parsed, the parse error. The static parse methods are the entry
 * points of the SQL parser (SqlParser); the getters tell what kind of statement the node is.
 */
public class QueryExpression implements Cloneable {

    private final String text;

    private JoinQueryExpression statement;

    private final StatementType type;

    /**
     * The parse error, or null.
     */
    public Exception error;

    /**
     * A statement of the given kind with its text; a null node of kind UNPARSED stands for the
     * text itself.
     */
    public QueryExpression(String text, JoinQueryExpression statement, StatementType type) {
        this.text = text;
        this.statement = statement == null && type == StatementType.UNPARSED ? new UnparsedStatementNode(text, null) : statement;
        this.type = type;
    }

    /**
     * A statement built as a node, without text.
     */
    public QueryExpression(JoinQueryExpression statement) {
        this(null, statement, typeOf(statement));
    }

    private QueryExpression(String text, Exception error) {
        this(text, null, StatementType.UNKNOWN);
        this.error = error;
    }

    /**
     * The dialect that statements are read with when none is given.
     */
    public static ValueResolver createDefault() {
        return new CustomCompareValueResolver();
    }

    /**
     * Parses a text of one statement with the default dialect. A parse error does not raise:
     * it is kept by the statement (getParseError) and raised when the statement is run.
     */
    public static QueryExpression parse(String text) {
        QueryExpression[] statements = parseStatements(text, createDefault());
        if (statements.length == 1) {
            return statements[0];
        }
        return new QueryExpression(text, new ConnectorException2("SqlParser", statements.length == 0
                ? "The statement is empty." : "Expected one statement but found " + statements.length + "."));
    }

    /**
     * Parses a text of statements separated by ';'. Each statement keeps its own text; one that
     * cannot be parsed keeps its parse error and the statements after it are still read. A text
     * that starts with '<' is an updategram and is kept as it is.
     */
    public static QueryExpression[] parseStatements(String text, ValueResolver resolver) {
        if (text != null && text.trim().startsWith("<")) {
            SqlCommand updategram = new SqlCommand("UPDATEGRAM", resolver);
            updategram.setText(text.trim());
            return new QueryExpression[] { new QueryExpression(text, updategram, StatementType.UNKNOWN) };
        }
        ExpressionTokenizer in = new ExpressionTokenizer(text, resolver);
        SqlParser parser = new SqlParser(in, resolver);
        ArrayList<QueryExpression> statements = new ArrayList<QueryExpression>();
        try {
            while (parser.nextStatement()) {
                int start = in.peek().position;
                try {
                    JoinQueryExpression node = parser.parseStatement();
                    statements.add(new QueryExpression(in.getText().substring(start, in.peek().position).trim(), node, typeOf(node)));
                } catch (Exception e) {
                    int end = in.getText().length();
                    boolean more = true;
                    try {
                        parser.skipStatement();
                        end = in.peek().position;
                    } catch (ConnectorException2 rest) {
                        more = false;
                    }
                    statements.add(new QueryExpression(in.getText().substring(start, end).trim(), e));
                    if (!more) {
                        break;
                    }
                }
            }
        } catch (ConnectorException2 e) {
            // the rest of the text cannot be read; the statement it stops may have kept the error
            if (statements.isEmpty() || statements.get(statements.size() - 1).error != e) {
                statements.add(new QueryExpression(text, e));
            }
        }
        return statements.toArray(new QueryExpression[0]);
    }

    /**
     * Parses the text inside the braces of {[? =] call name(...)}. A parse error is kept by the
     * statement, which stays a procedure call.
     */
    public static QueryExpression parseProcedureCall(String text, ValueResolver resolver) {
        ExpressionTokenizer in = new ExpressionTokenizer(text, resolver);
        try {
            return new QueryExpression(text, new SqlParser(in, resolver).parseProcedureCall(), StatementType.SP);
        } catch (Exception e) {
            QueryExpression call = new QueryExpression(text, null, StatementType.SP);
            call.error = e;
            return call;
        }
    }

    /**
     * Prepares a statement that the driver built for running on a connection: normalizes it with
     * the given options (the connection's when none are given) against the schema; a
     * normalization error is kept as the parse error.
     */
    public static void initialize(QueryExpression query, ClientConfig config, SchemaSource schema, NormalizerOptions options) {
        if (query == null || query.statement == null) {
            return;
        }
        NormalizerOptions effective = options != null || config == null ? options : config.getNormalizerOptions();
        QueryNormalizer2 normalizer = new QueryNormalizer2();
        JoinQueryExpression normalized = normalizer.normalize(effective, query.statement, schema);
        if (normalized != null) {
            query.statement = normalized;
        }
        if (normalizer.getNormalizationError() != null) {
            query.error = normalizer.getNormalizationError();
        }
    }

    /**
     * The kind of a statement node.
     */
    private static StatementType typeOf(JoinQueryExpression node) {
        if (node instanceof QueryExpressionNode) {
            return StatementType.SELECT;
        } else if (node instanceof ScalarValue) {
            return StatementType.INSERT;
        } else if (node instanceof ArrayValue || node instanceof MergeQuery) {
            return StatementType.UPSERT;
        } else if (node instanceof BinaryValue) {
            return StatementType.UPDATE;
        } else if (node instanceof AlterRequest) {
            return StatementType.DELETE;
        } else if (node instanceof CreateRequest || isCommand(node, "CREATE")) {
            return StatementType.CREATE;
        } else if (node instanceof DropRequest) {
            return StatementType.DROP;
        } else if (node instanceof TableRequest) {
            return StatementType.ALTERTABLE;
        } else if (isCommand(node, "CALL")) {
            return StatementType.SP;
        } else if (node instanceof UnparsedStatementNode) {
            return StatementType.UNPARSED;
        }
        return StatementType.UNKNOWN;
    }

    private static boolean isCommand(JoinQueryExpression node, String command) {
        return node instanceof SqlCommand && ((SqlCommand) node).isCommand(command);
    }

    private SqlCommand command(String name) {
        return isCommand(this.statement, name) ? (SqlCommand) this.statement : null;
    }

    private SqlCommand viewCommand(String name) {
        SqlCommand command = command(name);
        return command != null && command.getViewType() != null ? command : null;
    }

    /**
     * The SQL text, or null for a statement built as a node.
     */
    public String getText() {
        return this.text;
    }

    public StatementType getType() {
        return this.type;
    }

    public Exception getParseError() {
        return this.error;
    }

    /**
     * The statement node, or null.
     */
    public JoinQueryExpression getStatement() {
        return this.statement;
    }

    /**
     * The query of a SELECT or of a combination of SELECTs, or null.
     */
    public QueryExpressionNode getSelect() {
        return this.statement instanceof QueryExpressionNode ? (QueryExpressionNode) this.statement : null;
    }

    /**
     * The query of a UNION, INTERSECT or EXCEPT, or null.
     */
    public CompoundQueryExpression getUnion() {
        return this.statement instanceof CompoundQueryExpression ? (CompoundQueryExpression) this.statement : null;
    }

    /**
     * The procedure call, or null.
     */
    public SqlCommand getCall() {
        return command("CALL");
    }

    /**
     * True for a procedure call, parsed or given as a procedure name.
     */
    public boolean isProcedureCall() {
        return this.type == StatementType.SP || getCall() != null;
    }

    /**
     * The INSERT, or null.
     */
    public ScalarValue getInsertValues() {
        return this.statement instanceof ScalarValue ? (ScalarValue) this.statement : null;
    }

    /**
     * The UPDATE, or null.
     */
    public BinaryValue getUpdate() {
        return this.statement instanceof BinaryValue ? (BinaryValue) this.statement : null;
    }

    /**
     * The DELETE, or null.
     */
    public AlterRequest getDelete() {
        return this.statement instanceof AlterRequest ? (AlterRequest) this.statement : null;
    }

    /**
     * The UPSERT, or null.
     */
    public ArrayValue getUpsert() {
        return this.statement instanceof ArrayValue ? (ArrayValue) this.statement : null;
    }

    /**
     * The MERGE, or null.
     */
    public MergeQuery getMerge() {
        return this.statement instanceof MergeQuery ? (MergeQuery) this.statement : null;
    }

    /**
     * The CREATE TABLE, or null.
     */
    public CreateRequest getCreateTable() {
        return this.statement instanceof CreateRequest ? (CreateRequest) this.statement : null;
    }

    /**
     * The DROP TABLE, or null.
     */
    public DropRequest getDropTable() {
        return this.statement instanceof DropRequest && "TABLE".equals(((DropRequest) this.statement).getObjectType())
                ? (DropRequest) this.statement : null;
    }

    /**
     * The ALTER TABLE, or null.
     */
    public TableRequest getAlterTable() {
        return this.statement instanceof TableRequest ? (TableRequest) this.statement : null;
    }

    /**
     * The CREATE [LOCAL] VIEW, or null.
     */
    public SqlCommand getCreateView() {
        return viewCommand("CREATE");
    }

    /**
     * The DROP [LOCAL] VIEW, or null.
     */
    public DropRequest getDropView() {
        return this.statement instanceof DropRequest && !"TABLE".equals(((DropRequest) this.statement).getObjectType())
                ? (DropRequest) this.statement : null;
    }

    /**
     * The ALTER [LOCAL] VIEW, or null.
     */
    public SqlCommand getUpdateView() {
        return viewCommand("ALTER");
    }

    /**
     * The REFRESH [LOCAL] VIEW, or null.
     */
    public SqlCommand getRefreshView() {
        return viewCommand("REFRESH");
    }

    public SqlCommand getCache() {
        return command("CACHE");
    }

    public SqlCommand getReplicate() {
        return command("REPLICATE");
    }

    public SqlCommand getCheckCache() {
        return command("CHECKCACHE");
    }

    public SqlCommand getGetDeleted() {
        return command("GETDELETED");
    }

    public SqlCommand getLoadMemory() {
        return command("LOAD MEMORY");
    }

    public SqlCommand getDropCache() {
        return command("DROP CACHE");
    }

    public SqlCommand getShow() {
        return command("SHOW");
    }

    /**
     * The updategram (an XML text of sync blocks), or null.
     */
    public SqlCommand getUpdategram() {
        return command("UPDATEGRAM");
    }

    /**
     * The transaction statement (BEGIN, START TRANSACTION, COMMIT, ROLLBACK, SAVEPOINT), or null.
     */
    public SqlCommand getTransactionBlock() {
        SqlCommand command = command("BEGIN");
        for (String name : new String[] { "START", "COMMIT", "ROLLBACK", "SAVEPOINT" }) {
            command = command != null ? command : command(name);
        }
        return command;
    }

    /**
     * The USE statement that sets the session's database, or null.
     */
    public UseStatement getSessionInit() {
        return this.statement instanceof UseStatement ? (UseStatement) this.statement : null;
    }

    /**
     * The table of the statement, or null.
     */
    public TableName getTable() {
        return this.statement == null ? null : this.statement.getTable();
    }

    public String getTableName() {
        return this.statement == null ? null : this.statement.getTableName();
    }

    /**
     * The WHERE condition of the statement, or null.
     */
    public AbstractTask getWhere() {
        return this.statement == null ? null : this.statement.getWhere();
    }

    /**
     * True when the rows of the statement cannot be filtered by the driver: an unparsed text or a
     * procedure call.
     */
    public boolean isUnfilterable() {
        return this.type == StatementType.UNPARSED || isProcedureCall();
    }

    /**
     * The parameters (ParameterInfo placeholders) of the statement in the order they appear, each
     * node once.
     */
    public ExpressionList<ParameterInfo> getParameters() {
        ExpressionList<ParameterInfo> parameters = new ExpressionList<ParameterInfo>();
        collect(this.statement, parameters);
        return parameters;
    }

    private static void collect(Object node, ExpressionList<ParameterInfo> parameters) {
        if (node == null) {
            return;
        }
        if (node instanceof ParameterInfo) {
            if (((ParameterInfo) node).isPlaceholder() && !containsSame(parameters, node)) {
                parameters.add((ParameterInfo) node);
            }
        } else if (node instanceof Iterable) {
            for (Object item : (Iterable<?>) node) {
                collect(item, parameters);
            }
        } else if (node instanceof Object[]) {
            for (Object item : (Object[]) node) {
                collect(item, parameters);
            }
        } else if (node instanceof TableName) {
            TableName table = (TableName) node;
            collect(table.getSubquery(), parameters);
            collect(table.getNested(), parameters);
            collect(table.getFunctionArguments(), parameters);
            if (table.getJoin() != null) {
                collect(table.getJoin().getTable(), parameters);
                collect(table.getJoin().getCondition(), parameters);
            }
        } else if (node instanceof JoinQueryExpression) {
            collectStatement((JoinQueryExpression) node, parameters);
        } else if (node instanceof FunctionExpression) {
            collect(((FunctionExpression) node).getArguments(), parameters);
        } else if (node instanceof ExpressionWrapper) {
            collect(((ExpressionWrapper) node).getSource(), parameters);
        } else if (node instanceof ColumnExpression) {
            collect(((ColumnExpression) node).getValueExpression(), parameters);
        } else if (node instanceof ComparisonCondition) {
            ComparisonCondition c = (ComparisonCondition) node;
            collect(new Object[] { c.getLeft(), c.getRight(), c.getEscape() }, parameters);
        } else if (node instanceof LogicalFilter) {
            collect(new Object[] { ((LogicalFilter) node).getLeft(), ((LogicalFilter) node).getRight() }, parameters);
        } else if (node instanceof NegatedComparison) {
            collect(((NegatedComparison) node).getCondition(), parameters);
        } else if (node instanceof ExistsPredicate) {
            collect(((ExistsPredicate) node).getSubquery(), parameters);
        } else if (node instanceof BinaryExpression) {
            collect(new Object[] { ((BinaryExpression) node).getLeft(), ((BinaryExpression) node).getRight() }, parameters);
        } else if (node instanceof MetadataRequest) {
            collect(((MetadataRequest) node).getQuery(), parameters);
        } else if (node instanceof CompositeNode) {
            collect(((CompositeNode) node).getChildren(), parameters);
        } else if (node instanceof OrderItem) {
            collect(((OrderItem) node).getExpression(), parameters);
        } else if (node instanceof MergeOperation) {
            collect(((MergeOperation) node).getCondition(), parameters);
            collect(((MergeOperation) node).getAssignments(), parameters);
            if (node instanceof MergeInsertOp) {
                collect(((MergeInsertOp) node).getRows(), parameters);
            }
        }
    }

    private static boolean containsSame(ExpressionList<ParameterInfo> parameters, Object node) {
        for (ParameterInfo parameter : parameters) {
            if (parameter == node) {
                return true;
            }
        }
        return false;
    }

    private static void collectStatement(JoinQueryExpression node, ExpressionList<ParameterInfo> parameters) {
        if (node instanceof CompoundQueryExpression) {
            collect(((CompoundQueryExpression) node).getLeft(), parameters);
            collect(((CompoundQueryExpression) node).getRight(), parameters);
        } else {
            collect(node.getColumns(), parameters);
            collect(node.getTable(), parameters);
        }
        if (node instanceof QueryExpressionNode) {
            QueryExpressionNode query = (QueryExpressionNode) node;
            if (!(node instanceof CompoundQueryExpression)) {
                collect(query.getTables().size() > 1 ? query.getTables().subList(1, query.getTables().size()) : null, parameters);
            }
            collect(new Object[] { query.getWhere(), query.getGroupBy(), query.getHaving(), query.getOrderBy(),
                query.getLimitClause(), query.getOffsetClause() }, parameters);
            return;
        }
        collect(node.getWhere(), parameters);
        if (node instanceof DataModificationQuery) {
            collect(((DataModificationQuery) node).getRows(), parameters);
            collect(((DataModificationQuery) node).getSourceQuery(), parameters);
        } else if (node instanceof BinaryValue) {
            collect(((BinaryValue) node).getSelect(), parameters);
        } else if (node instanceof AlterRequest) {
            collect(((AlterRequest) node).getSelectQuery(), parameters);
        } else if (node instanceof MergeQuery) {
            collect(((MergeQuery) node).getSource(), parameters);
            collect(((MergeQuery) node).getOperations(), parameters);
        } else if (node instanceof SqlCommand) {
            collect(((SqlCommand) node).getArguments(), parameters);
            collect(((SqlCommand) node).getQuery(), parameters);
        }
    }

    /**
     * A copy with its own copy of the statement node.
     */
    @Override
    public Object clone() {
        try {
            QueryExpression copy = (QueryExpression) super.clone();
            copy.statement = this.statement == null ? null : (JoinQueryExpression) this.statement.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The SQL text, or the statement node as SQL when there is no text.
     */
    @Override
    public String toString() {
        return this.text != null ? this.text : String.valueOf(this.statement);
    }
}
