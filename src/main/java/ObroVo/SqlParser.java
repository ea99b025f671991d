package ObroVo;

import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Recursive-descent parser of the SQL that the driver accepts. It reads one statement at a time
 * from an ExpressionTokenizer and builds the statement nodes of the SQL model: QueryExpression2
 * and CompoundQueryExpression for queries, ScalarValue (INSERT), ArrayValue (UPSERT),
 * BinaryValue (UPDATE), AlterRequest (DELETE), MergeQuery, CreateRequest, DropRequest,
 * TableRequest (ALTER TABLE), SqlCommand for calls and the cache, view and transaction
 * commands, and the statements that read themselves from the tokenizer (USE, SET, LOAD FOLDER,
 * CREATE/DROP DATABASE and USER). The dialect (ValueResolver) may read a statement, a value or
 * a table name first, adjust table names and name custom comparison operators.
 * Positional parameters (?) are named @1, @2, ... in the order they appear, which is how the
 * statement parameters are bound.
 */
public class SqlParser {

    /**
     * Words that end an expression or a table reference, so they are never read as an alias.
     */
    private static final HashSet<String> RESERVED = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP",
            "HAVING", "ORDER", "LIMIT", "OFFSET", "FETCH", "UNION", "INTERSECT", "EXCEPT", "MINUS", "JOIN", "INNER", "LEFT",
            "RIGHT", "FULL", "CROSS", "OUTER", "NATURAL", "ON", "USING", "AND", "OR", "NOT", "AS", "SET", "VALUES", "INTO",
            "WHEN", "THEN", "ELSE", "END", "WITH", "OVER", "IS", "IN", "LIKE", "BETWEEN", "ESCAPE", "ASC", "DESC", "NULLS",
            "WINDOW", "FOR"));

    /**
     * Words that cannot stand for a column.
     */
    private static final HashSet<String> KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "HAVING",
            "UNION", "JOIN", "ON", "AND", "OR", "AS", "VALUES", "WHEN", "THEN", "ELSE", "END"));

    private final ExpressionTokenizer in;

    private final ValueResolver resolver;

    private final HashSet<String> reserved = new HashSet<String>(RESERVED);

    private final Hashtable<String, QueryExpressionNode> commonTables = new Hashtable<String, QueryExpressionNode>();

    private int parameterCount;

    public SqlParser(ExpressionTokenizer in, ValueResolver resolver) {
        this.in = in;
        this.resolver = resolver;
        String[] words = resolver == null ? null : resolver.reservedWords();
        if (words != null) {
            for (String word : words) {
                this.reserved.add(word.toUpperCase(Locale.ROOT));
            }
        }
    }

    public ExpressionTokenizer getTokenizer() {
        return this.in;
    }

    /**
     * Skips the ';' between statements; true when another statement follows.
     */
    public boolean nextStatement() throws ConnectorException2 {
        while (this.in.accept(";")) {
            // empty statements are skipped
        }
        return !this.in.peek().isEnd();
    }

    /**
     * After an error: skips the rest of the statement, up to the next ';'.
     */
    public void skipStatement() throws ConnectorException2 {
        while (!this.in.isAtEnd()) {
            this.in.nextToken();
        }
    }

    /**
     * Reads one statement, up to a ';' or the end of the text.
     */
    public JoinQueryExpression parseStatement() throws Exception {
        this.commonTables.clear();
        JoinQueryExpression statement = readStatement();
        if (!this.in.isAtEnd()) {
            throw unexpected(this.in.nextToken());
        }
        return statement;
    }

    /**
     * Reads a procedure call: [? =] CALL name [(arguments)] or EXEC[UTE] name [arguments].
     */
    public SqlCommand parseProcedureCall() throws Exception {
        ParameterInfo result = null;
        if (this.in.peek().type == TokenType.Parameter && this.in.peek(1).matches("=")) {
            result = parameter(this.in.nextToken());
            this.in.expect("=");
        }
        SqlCommand call;
        if (this.in.accept("CALL")) {
            call = parseCall(true);
        } else if (this.in.accept("EXEC") || this.in.accept("EXECUTE")) {
            call = parseCall(false);
        } else {
            throw unexpected(this.in.nextToken());
        }
        if (result != null) {
            call.getArguments().add(0, result);
        }
        if (!this.in.isAtEnd()) {
            throw unexpected(this.in.nextToken());
        }
        return call;
    }

    private JoinQueryExpression readStatement() throws Exception {
        int mark = this.in.mark();
        JoinQueryExpression custom = this.resolver == null ? null : this.resolver.readJoinQuery(this.in);
        if (custom != null) {
            return custom;
        }
        this.in.reset(mark);
        Token t = this.in.peek();
        if (t.matches("SELECT") || t.matches("(") || t.matches("WITH")) {
            return parseQuery();
        }
        if (t.type == TokenType.Parameter || t.matches("CALL") || t.matches("EXEC") || t.matches("EXECUTE")) {
            return parseProcedureCall();
        }
        if (t.matches("USE")) {
            return new UseStatement(this.in, this.resolver);
        }
        if (t.matches("SET")) {
            return new SkipStatement(this.in, this.resolver);
        }
        this.in.nextToken();
        String word = t.text.toUpperCase(Locale.ROOT);
        switch (t.type == TokenType.Identifier ? word : "") {
            case "INSERT":
                return parseInsert(new ScalarValue(this.resolver));
            case "UPSERT":
                return parseInsert(new ArrayValue(this.resolver));
            case "UPDATE":
                return parseUpdate();
            case "DELETE":
                return parseDelete();
            case "MERGE":
                return parseMerge();
            case "CREATE":
                return parseCreate();
            case "DROP":
                return parseDrop();
            case "ALTER":
                return parseAlter();
            case "LOAD":
                if (this.in.peek().matches("FOLDER")) {
                    return new LoadFolderStatement(this.in, this.resolver);
                }
                this.in.expect("MEMORY");
                return restAsText(new SqlCommand("LOAD MEMORY", this.resolver));
            case "CACHE":
            case "REPLICATE":
                return parseCacheCommand(new SqlCommand(word, this.resolver));
            case "CHECKCACHE": {
                SqlCommand command = new SqlCommand(word, this.resolver);
                command.setTable(parseTableName());
                return restAsText(command);
            }
            case "GETDELETED": {
                SqlCommand command = new SqlCommand(word, this.resolver);
                this.in.expect("FROM");
                command.setTable(parseTableName());
                if (this.in.accept("WHERE")) {
                    command.setWhere(parseCondition());
                }
                return command;
            }
            case "REFRESH":
                return parseViewCommand("REFRESH", false);
            case "SHOW":
            case "RESET":
            case "BEGIN":
            case "START":
            case "COMMIT":
            case "ROLLBACK":
            case "SAVEPOINT":
                return restAsText(new SqlCommand(word, this.resolver));
            default:
                throw unexpected(t);
        }
    }

    // ---------------------------------------------------------------- queries

    /**
     * Reads a query: [WITH ...] a SELECT or a parenthesized query, combined with UNION [ALL],
     * INTERSECT or EXCEPT, followed by ORDER BY, LIMIT/OFFSET and FETCH.
     */
    public QueryExpressionNode parseQuery() throws Exception {
        if (this.in.accept("WITH")) {
            do {
                String name = parseName();
                this.in.expect("AS");
                this.in.expect("(");
                QueryExpressionNode query = parseQuery();
                this.in.expect(")");
                this.commonTables.put(name.toUpperCase(Locale.ROOT), query);
            } while (this.in.accept(","));
        }
        QueryExpressionNode query = parseQueryTerm();
        while (true) {
            Token t = this.in.peek();
            String operator = t.matches("UNION") ? "UNION" : t.matches("INTERSECT") ? "INTERSECT"
                    : t.matches("EXCEPT") || t.matches("MINUS") ? "EXCEPT" : null;
            if (operator == null) {
                break;
            }
            this.in.nextToken();
            boolean all = this.in.accept("ALL");
            if (!all) {
                this.in.accept("DISTINCT");
            }
            query = new CompoundQueryExpression(this.resolver, query, operator, all, parseQueryTerm());
        }
        if (this.in.accept("ORDER")) {
            this.in.expect("BY");
            ExpressionList<OrderItem> items = new ExpressionList<OrderItem>();
            do {
                items.add(parseOrderItem());
            } while (this.in.accept(","));
            query.setOrderBy(items);
        }
        parseLimit(query);
        return query;
    }

    private QueryExpressionNode parseQueryTerm() throws Exception {
        if (this.in.peek().matches("(")) {
            this.in.nextToken();
            QueryExpressionNode query = parseQuery();
            this.in.expect(")");
            return query;
        }
        return parseSelect();
    }

    private QueryExpression2 parseSelect() throws Exception {
        this.in.expect("SELECT");
        QueryExpression2 query = new QueryExpression2(this.resolver);
        if (this.in.accept("DISTINCT")) {
            query.setDistinct(true);
        } else {
            this.in.accept("ALL");
        }
        if (this.in.accept("TOP")) {
            query.setLimit(this.in.accept("(") ? parseExpressionThen(")") : parsePrimary());
        }
        ExpressionList<ColumnExpression> columns = new ExpressionList<ColumnExpression>();
        do {
            columns.add(parseSelectItem());
        } while (this.in.accept(","));
        query.setColumns(columns);
        if (this.in.accept("FROM")) {
            ExpressionList<TableName> tables = new ExpressionList<TableName>();
            do {
                tables.add(parseTableReference());
            } while (this.in.accept(","));
            query.setTables(tables);
        } else {
            // a query without FROM reads the unnamed table of one row
            query.setTable(new TableName(""));
        }
        if (this.in.accept("WHERE")) {
            query.setWhere(parseCondition());
        }
        if (this.in.accept("GROUP")) {
            this.in.expect("BY");
            ExpressionList<ValueExpression> groupBy = new ExpressionList<ValueExpression>();
            do {
                groupBy.add(parseExpression());
            } while (this.in.accept(","));
            query.setGroupBy(groupBy);
        }
        if (this.in.accept("HAVING")) {
            query.setHaving(parseCondition());
        }
        return query;
    }

    private ColumnExpression parseSelectItem() throws Exception {
        if (this.in.accept("*")) {
            return new AllColumnsExpression();
        }
        if (this.in.peek().isName()) {
            int mark = this.in.mark();
            ArrayList<String> parts = parseNameParts();
            if (this.in.peek().matches(".") && this.in.peek(1).matches("*")) {
                this.in.nextToken();
                this.in.nextToken();
                return new AllColumnsExpression(toTableName(parts));
            }
            this.in.reset(mark);
        }
        return asColumn(parseExpression(), parseAlias());
    }

    /**
     * The select list item for an expression with an alias (null for none).
     */
    private static ColumnExpression asColumn(ValueExpression value, String alias) {
        if (value instanceof FunctionExpression) {
            FunctionExpression f = (FunctionExpression) value;
            if (alias == null) {
                return f;
            }
            FunctionExpression aliased = new FunctionExpression(f.getName(), alias, f.getArguments(), f.getOptions());
            aliased.setWindow(f.getPartitionBy(), f.getWindowOrder());
            return aliased;
        }
        if (value instanceof ColumnReference && !(value instanceof AllColumnsExpression)) {
            ColumnReference c = (ColumnReference) value;
            return alias == null ? c : new ColumnReference(c.getTable(), c.getName(), alias);
        }
        if (value instanceof ColumnExpression) {
            return (ColumnExpression) value;
        }
        if (value instanceof ParameterInfo) {
            return alias == null ? new LiteralExpression((ParameterInfo) value) : new LiteralExpression(alias, (ParameterInfo) value);
        }
        if (value instanceof NestedExpression) {
            return alias == null ? new ExpressionWrapper((NestedExpression) value) : new ExpressionWrapper(alias, (NestedExpression) value);
        }
        throw new IllegalArgumentException("Unsupported select list item: " + value);
    }

    private OrderItem parseOrderItem() throws Exception {
        ValueExpression expression = parseExpression();
        SortOrder order = SortOrder.Asc;
        if (this.in.accept("DESC")) {
            order = SortOrder.Desc;
        } else {
            this.in.accept("ASC");
        }
        if (this.in.accept("NULLS")) {
            boolean first = this.in.accept("FIRST");
            if (!first) {
                this.in.expect("LAST");
            }
            return new OrderItem(expression, order, true, first);
        }
        return new OrderItem(expression, order);
    }

    /**
     * LIMIT n [OFFSET m], LIMIT m, n, OFFSET m [ROW|ROWS] and FETCH FIRST|NEXT n ROW|ROWS ONLY.
     */
    private void parseLimit(QueryExpressionNode query) throws Exception {
        if (this.in.accept("LIMIT")) {
            ValueExpression limit = parseExpression();
            if (this.in.accept(",")) {
                query.setOffset(limit);
                limit = parseExpression();
            }
            query.setLimit(limit);
        }
        if (this.in.accept("OFFSET")) {
            query.setOffset(parseExpression());
            if (!this.in.accept("ROWS")) {
                this.in.accept("ROW");
            }
        }
        if (this.in.accept("FETCH")) {
            if (!this.in.accept("FIRST")) {
                this.in.expect("NEXT");
            }
            query.setLimit(parseExpression());
            if (!this.in.accept("ROWS")) {
                this.in.expect("ROW");
            }
            this.in.expect("ONLY");
        }
    }

    // ---------------------------------------------------------------- tables

    /**
     * Reads a table reference with the joins that follow it; each join hangs off the reference
     * before it.
     */
    public TableName parseTableReference() throws Exception {
        TableName first = parseTablePrimary();
        TableName last = first;
        while (true) {
            JoinType type = parseJoinType();
            if (type == null) {
                return first;
            }
            TableName joined = parseTablePrimary();
            JoinDefinition join;
            if (type != JoinType.CROSS && type != JoinType.NATURAL && this.in.accept("USING")) {
                this.in.expect("(");
                ArrayList<ValueExpression> columns = new ArrayList<ValueExpression>();
                do {
                    columns.add(new ColumnReference(parseName()));
                } while (this.in.accept(","));
                this.in.expect(")");
                join = new JoinDefinition(type, joined, null, columns.toArray(new ValueExpression[0]));
            } else if (type != JoinType.CROSS && type != JoinType.NATURAL) {
                this.in.expect("ON");
                join = new JoinDefinition(type, joined, parseCondition());
            } else {
                join = new JoinDefinition(type, joined, null);
            }
            while (last.getJoin() != null) {
                last = last.getJoin().getTable();
            }
            last.setJoin(join);
            last = joined;
        }
    }

    private JoinType parseJoinType() throws ConnectorException2 {
        Token t = this.in.peek();
        JoinType type;
        if (t.matches("JOIN")) {
            type = JoinType.INNER;
        } else if (t.matches("INNER")) {
            type = JoinType.INNER;
        } else if (t.matches("LEFT")) {
            type = JoinType.LEFT;
        } else if (t.matches("RIGHT")) {
            type = JoinType.RIGHT;
        } else if (t.matches("FULL")) {
            type = JoinType.FULL;
        } else if (t.matches("CROSS")) {
            type = JoinType.CROSS;
        } else if (t.matches("NATURAL")) {
            type = JoinType.NATURAL;
        } else {
            return null;
        }
        if (!t.matches("JOIN")) {
            this.in.nextToken();
            if (type == JoinType.LEFT || type == JoinType.RIGHT || type == JoinType.FULL) {
                this.in.accept("OUTER");
            }
        }
        this.in.expect("JOIN");
        return type;
    }

    private TableName parseTablePrimary() throws Exception {
        if (this.in.peek().matches("{") && this.in.peek(1).matches("OJ")) {
            this.in.nextToken();
            this.in.nextToken();
            TableName escaped = parseTableReference();
            this.in.expect("}");
            return escaped;
        }
        if (this.in.accept("(")) {
            int depth = 0;
            while (this.in.peek(depth).matches("(")) {
                depth++;
            }
            if (this.in.peek(depth).matches("SELECT") || this.in.peek(depth).matches("WITH")) {
                QueryExpressionNode query = parseQuery();
                this.in.expect(")");
                return new TableName(query, parseAlias());
            }
            TableName inner = parseTableReference();
            this.in.expect(")");
            return new TableName(parseAlias(), inner);
        }
        int mark = this.in.mark();
        TableName table = this.resolver == null ? null : this.resolver.readTableName(this.in);
        if (table == null) {
            this.in.reset(mark);
            ArrayList<String> parts = parseNameParts();
            QueryExpressionNode common = parts.size() == 1 ? this.commonTables.get(parts.get(0).toUpperCase(Locale.ROOT)) : null;
            if (common != null) {
                String alias = parseAlias();
                return new TableName((QueryExpressionNode) common.clone(), alias == null ? parts.get(0) : alias);
            }
            ExpressionList<ValueExpression> arguments = null;
            if (this.in.accept("(")) {
                arguments = parseExpressionList(")");
            }
            TableName name = toTableName(parts);
            table = new TableName(name.getCatalog(), name.getSchema(), name.getName(), parseAlias(), arguments);
        } else if (table.getAlias() == null) {
            table.setAlias(parseAlias());
        }
        return this.resolver == null ? table : this.resolver.adjustTableName(this.in, table);
    }

    /**
     * Reads a table name, [catalog.][schema.]name, without alias.
     */
    public TableName parseTableName() throws Exception {
        int mark = this.in.mark();
        TableName table = this.resolver == null ? null : this.resolver.readTableName(this.in);
        if (table == null) {
            this.in.reset(mark);
            table = toTableName(parseNameParts());
        }
        return this.resolver == null ? table : this.resolver.adjustTableName(this.in, table);
    }

    /**
     * The table named by the parts: [catalog.][schema.]name.
     */
    private TableName toTableName(List<String> parts) throws ConnectorException2 {
        int n = parts.size();
        if (n < 1 || n > 3) {
            throw this.in.error("Invalid name " + String.join(".", parts) + " at position " + this.in.position() + ".");
        }
        String name = parts.get(n - 1);
        String schema = n >= 2 ? emptyToNull(parts.get(n - 2)) : null;
        String catalog = n == 3 ? emptyToNull(parts.get(0)) : null;
        return new TableName(catalog, schema, name);
    }

    private static String emptyToNull(String part) {
        return part.length() == 0 ? null : part;
    }

    /**
     * Reads the parts of a dotted name; an empty part (catalog..name) is kept empty.
     */
    private ArrayList<String> parseNameParts() throws ConnectorException2 {
        ArrayList<String> parts = new ArrayList<String>();
        parts.add(parseName());
        while (this.in.peek().matches(".") && !this.in.peek(1).matches("*")) {
            this.in.nextToken();
            if (this.in.peek().matches(".")) {
                parts.add("");
                continue;
            }
            parts.add(parseName());
        }
        return parts;
    }

    /**
     * Reads a name, quoted or not.
     */
    public String parseName() throws ConnectorException2 {
        Token t = this.in.nextToken();
        if (!t.isName()) {
            throw unexpected(t);
        }
        return t.text;
    }

    /**
     * Reads [AS] alias when one follows; null otherwise.
     */
    private String parseAlias() throws ConnectorException2 {
        if (this.in.accept("AS")) {
            Token t = this.in.nextToken();
            if (!t.isName() && t.type != TokenType.String) {
                throw unexpected(t);
            }
            return t.text;
        }
        Token t = this.in.peek();
        if (t.type == TokenType.QuotedIdentifier
                || (t.type == TokenType.Identifier && !this.reserved.contains(t.text.toUpperCase(Locale.ROOT)))) {
            this.in.nextToken();
            return t.text;
        }
        return null;
    }

    // ---------------------------------------------------------------- data changes

    /**
     * INSERT|UPSERT [INTO] table [(columns)] VALUES (...)[, (...)] | query | DEFAULT VALUES.
     */
    private DataModificationQuery parseInsert(DataModificationQuery statement) throws Exception {
        this.in.accept("INTO");
        statement.setTable(parseTableName());
        ArrayList<ColumnReference> names = new ArrayList<ColumnReference>();
        if (this.in.peek().matches("(") && !this.in.peek(1).matches("SELECT")) {
            this.in.nextToken();
            do {
                names.add(parseColumnName());
            } while (this.in.accept(","));
            this.in.expect(")");
        }
        ExpressionList<ColumnExpression> columns = new ExpressionList<ColumnExpression>();
        if (this.in.accept("VALUES")) {
            do {
                this.in.expect("(");
                ExpressionList<ValueExpression> values = parseExpressionList(")");
                if (!names.isEmpty() && values.size() != names.size()) {
                    throw this.in.error("Column count does not match value count at position " + this.in.position() + ".");
                }
                statement.getRows().add(values.toArray(new ValueExpression[0]));
            } while (this.in.accept(","));
            ValueExpression[] first = statement.getRows().get(0);
            for (int i = 0; i < names.size(); i++) {
                columns.add(new ColumnReference(names.get(i).getTable(), names.get(i).getName(), first[i]));
            }
        } else if (this.in.accept("DEFAULT")) {
            this.in.expect("VALUES");
        } else {
            statement.setSourceQuery(parseQuery());
            columns.addAll(names);
        }
        statement.setColumns(columns);
        return statement;
    }

    /**
     * UPDATE table [alias] SET column = value[, ...] [WHERE condition], or
     * UPDATE table [(columns)] query, which updates the rows that the query returns.
     */
    private BinaryValue parseUpdate() throws Exception {
        BinaryValue statement = new BinaryValue(this.resolver);
        TableName table = parseTableName();
        ExpressionList<ColumnExpression> columns = new ExpressionList<ColumnExpression>();
        if (!this.in.peek().matches("SET") && !this.in.peek().matches("(") && !this.in.peek().matches("SELECT")) {
            table.setAlias(parseAlias());
        }
        statement.setTable(table);
        if (this.in.accept("SET")) {
            columns = parseAssignments();
            if (this.in.accept("WHERE")) {
                statement.setWhere(parseCondition());
            }
        } else {
            if (this.in.peek().matches("(") && !this.in.peek(1).matches("SELECT")) {
                this.in.nextToken();
                do {
                    columns.add(parseColumnName());
                } while (this.in.accept(","));
                this.in.expect(")");
            }
            statement.setSelect(parseQuery());
        }
        statement.setColumns(columns);
        return statement;
    }

    private ExpressionList<ColumnExpression> parseAssignments() throws Exception {
        ExpressionList<ColumnExpression> assignments = new ExpressionList<ColumnExpression>();
        do {
            ColumnReference column = parseColumnName();
            this.in.expect("=");
            assignments.add(new ColumnReference(column.getTable(), column.getName(), parseExpression()));
        } while (this.in.accept(","));
        return assignments;
    }

    /**
     * DELETE [FROM] table [alias] [WHERE condition], or DELETE FROM table query, which deletes
     * the rows that the query returns.
     */
    private AlterRequest parseDelete() throws Exception {
        AlterRequest statement = new AlterRequest(this.resolver);
        this.in.accept("FROM");
        TableName table = parseTableName();
        if (this.in.peek().matches("SELECT") || this.in.peek().matches("(")) {
            statement.setTable(table);
            statement.setSelectQuery(parseQuery());
            return statement;
        }
        table.setAlias(parseAlias());
        statement.setTable(table);
        if (this.in.accept("WHERE")) {
            statement.setWhere(parseCondition());
        }
        return statement;
    }

    /**
     * MERGE [INTO] target [alias] USING source ON condition followed by
     * WHEN [NOT] MATCHED [AND condition] THEN UPDATE SET ... | DELETE | INSERT [(columns)] VALUES (...).
     */
    private MergeQuery parseMerge() throws Exception {
        MergeQuery statement = new MergeQuery(this.resolver);
        this.in.accept("INTO");
        TableName target = parseTableName();
        target.setAlias(parseAlias());
        statement.setTable(target);
        this.in.expect("USING");
        statement.setSource(parseTablePrimary());
        this.in.expect("ON");
        statement.setWhere(parseCondition());
        while (this.in.accept("WHEN")) {
            boolean matched = !this.in.accept("NOT");
            this.in.expect("MATCHED");
            if (this.in.accept("BY")) {
                if (!this.in.accept("TARGET")) {
                    this.in.expect("SOURCE");
                }
            }
            AbstractTask condition = this.in.accept("AND") ? parseCondition() : null;
            this.in.expect("THEN");
            MergeOperation operation;
            if (matched && this.in.accept("UPDATE")) {
                this.in.expect("SET");
                operation = new MergeOperation(MergeOperationType.MERGE_UPDATE);
                operation.setAssignments(parseAssignments());
            } else if (matched && this.in.accept("DELETE")) {
                operation = new MergeOperation(MergeOperationType.MERGE_DELETE);
            } else {
                this.in.expect("INSERT");
                ArrayList<ColumnReference> names = new ArrayList<ColumnReference>();
                if (this.in.accept("(")) {
                    do {
                        names.add(parseColumnName());
                    } while (this.in.accept(","));
                    this.in.expect(")");
                }
                this.in.expect("VALUES");
                this.in.expect("(");
                ExpressionList<ValueExpression> values = parseExpressionList(")");
                if (!names.isEmpty() && names.size() != values.size()) {
                    throw this.in.error("Column count does not match value count at position " + this.in.position() + ".");
                }
                ExpressionList<ColumnExpression> row = new ExpressionList<ColumnExpression>();
                for (int i = 0; i < values.size(); i++) {
                    row.add(names.isEmpty() ? new ColumnReference((String) null, values.get(i))
                            : new ColumnReference(names.get(i).getTable(), names.get(i).getName(), values.get(i)));
                }
                operation = new MergeInsertOp(row);
            }
            operation.setCondition(condition);
            statement.getOperations().add(operation);
        }
        if (statement.getOperations().isEmpty()) {
            throw this.in.error("Expected WHEN but found " + this.in.peek() + " at position " + this.in.peek().position + ".");
        }
        return statement;
    }

    /**
     * The procedure name and its arguments: (a, b) after CALL; a, @name = b after EXEC.
     */
    private SqlCommand parseCall(boolean parenthesized) throws Exception {
        SqlCommand call = new SqlCommand("CALL", this.resolver);
        call.setTable(parseTableName());
        boolean open = this.in.accept("(");
        if (open && this.in.accept(")")) {
            return call;
        }
        if (!open && (parenthesized || this.in.isAtEnd())) {
            return call;
        }
        do {
            ValueExpression argument;
            if (this.in.peek().type == TokenType.Parameter && this.in.peek().text.length() > 1 && this.in.peek(1).matches("=")) {
                String name = this.in.nextToken().text;
                this.in.nextToken();
                argument = new ColumnReference(name, parseExpression());
            } else {
                argument = parseExpression();
            }
            if (!this.in.accept("OUTPUT")) {
                this.in.accept("OUT");
            }
            call.getArguments().add(argument);
        } while (this.in.accept(","));
        if (open) {
            this.in.expect(")");
        }
        return call;
    }

    private ColumnReference parseColumnName() throws Exception {
        ArrayList<String> parts = parseNameParts();
        String name = parts.get(parts.size() - 1);
        return parts.size() == 1 ? new ColumnReference(name) : new ColumnReference(toTableName(parts.subList(0, parts.size() - 1)), name);
    }

    // ---------------------------------------------------------------- DDL and commands

    private JoinQueryExpression parseCreate() throws Exception {
        Token t = this.in.peek();
        if (t.matches("DATABASE") || t.matches("USER")) {
            return new CreateUserOrDatabaseStatement(this.in);
        }
        if (t.matches("VIEW") || (t.matches("LOCAL") && this.in.peek(1).matches("VIEW"))) {
            return parseViewCommand("CREATE", true);
        }
        CreateRequest statement = new CreateRequest(this.resolver);
        if (t.matches("TEMP") || t.matches("TEMPORARY")) {
            statement.setTableModifier(this.in.nextToken().text.toUpperCase(Locale.ROOT));
        }
        this.in.expect("TABLE");
        if (this.in.accept("IF")) {
            this.in.expect("NOT");
            this.in.expect("EXISTS");
            statement.setIfNotExists(true);
        }
        statement.setTable(parseTableName());
        this.in.expect("(");
        ExpressionList<Column> columns = new ExpressionList<Column>();
        do {
            if (this.in.accept("PRIMARY")) {
                this.in.expect("KEY");
                this.in.expect("(");
                do {
                    String key = parseName();
                    for (Column column : columns) {
                        if (column.name.equalsIgnoreCase(key)) {
                            column.isKey = true;
                        }
                    }
                } while (this.in.accept(","));
                this.in.expect(")");
            } else {
                columns.add(parseColumnDefinition());
            }
        } while (this.in.accept(","));
        this.in.expect(")");
        statement.setColumns(columns);
        return statement;
    }

    /**
     * name type[(length[, scale])] followed by NOT NULL, NULL, PRIMARY KEY, AUTO_INCREMENT,
     * IDENTITY[(seed, step)] and DEFAULT value in any order.
     */
    private Column parseColumnDefinition() throws Exception {
        int mark = this.in.mark();
        Column column = this.resolver == null ? null : this.resolver.readColumn(this.in);
        if (column != null) {
            return column;
        }
        this.in.reset(mark);
        column = new Column();
        column.name = parseName();
        String[] type = parseTypeName();
        column.sqlType = type[0];
        column.length = type[1];
        column.scale = type[2];
        while (true) {
            if (this.in.accept("NOT")) {
                this.in.expect("NULL");
                column.allowNull = false;
            } else if (this.in.accept("NULL")) {
                column.allowNull = true;
            } else if (this.in.accept("PRIMARY")) {
                this.in.expect("KEY");
                column.isKey = true;
            } else if (this.in.accept("AUTO_INCREMENT") || this.in.accept("AUTOINCREMENT")) {
                column.autoIncrement = true;
            } else if (this.in.accept("IDENTITY")) {
                column.autoIncrement = true;
                if (this.in.accept("(")) {
                    parseExpressionList(")");
                }
            } else if (this.in.accept("DEFAULT")) {
                ValueExpression value = parseExpression();
                column.defaultValue = value.toString();
            } else {
                return column;
            }
        }
    }

    /**
     * A type name of one or more words with its optional (length[, precision]): the name, the
     * length and the precision (null when not given).
     */
    private String[] parseTypeName() throws Exception {
        StringBuilder name = new StringBuilder(parseName());
        while (this.in.peek().type == TokenType.Identifier && (this.in.peek().matches("PRECISION") || this.in.peek().matches("VARYING"))) {
            name.append(' ').append(this.in.nextToken().text);
        }
        String length = null;
        String precision = null;
        if (this.in.accept("(")) {
            length = this.in.accept("MAX") ? "MAX" : this.in.nextToken().text;
            if (this.in.accept(",")) {
                precision = this.in.nextToken().text;
            }
            this.in.expect(")");
        }
        return new String[] { name.toString().toUpperCase(Locale.ROOT), length, precision };
    }

    private JoinQueryExpression parseDrop() throws Exception {
        Token t = this.in.peek();
        if (t.matches("DATABASE") || t.matches("USER")) {
            return new DropObjectStatement(this.in);
        }
        if (this.in.accept("CACHE")) {
            SqlCommand command = new SqlCommand("DROP CACHE", this.resolver);
            if (!this.in.isAtEnd()) {
                command.setTable(parseTableName());
            }
            return command;
        }
        DropRequest statement = new DropRequest(this.resolver);
        if (this.in.accept("LOCAL")) {
            this.in.expect("VIEW");
            statement.setObjectType("LOCAL VIEW");
        } else if (this.in.accept("VIEW")) {
            statement.setObjectType("VIEW");
        } else {
            this.in.expect("TABLE");
        }
        if (this.in.accept("IF")) {
            this.in.expect("EXISTS");
            statement.setIfExists(true);
        }
        statement.setTable(parseTableName());
        return statement;
    }

    /**
     * ALTER TABLE [IF EXISTS] name ADD [COLUMN] definition[, ...] | RENAME TO name, and
     * ALTER [LOCAL] VIEW name AS query.
     */
    private JoinQueryExpression parseAlter() throws Exception {
        if (this.in.peek().matches("VIEW") || this.in.peek().matches("LOCAL")) {
            return parseViewCommand("ALTER", true);
        }
        this.in.expect("TABLE");
        boolean ifExists = false;
        if (this.in.accept("IF")) {
            this.in.expect("EXISTS");
            ifExists = true;
        }
        TableName table = parseTableName();
        QueryBase operation;
        if (this.in.accept("ADD")) {
            this.in.accept("COLUMN");
            ExpressionList<Column> columns = new ExpressionList<Column>();
            do {
                columns.add(parseColumnDefinition());
            } while (this.in.accept(","));
            operation = new AddColumnOperation(columns, false, false);
        } else if (this.in.accept("RENAME")) {
            this.in.expect("TO");
            operation = new RenameTableStatement(parseTableName());
        } else {
            throw unexpected(this.in.nextToken());
        }
        TableRequest statement = new TableRequest(ifExists, operation);
        statement.setTable(table);
        return statement;
    }

    /**
     * [LOCAL] VIEW name, followed by AS query when the view is defined.
     */
    private SqlCommand parseViewCommand(String command, boolean defined) throws Exception {
        SqlCommand statement = new SqlCommand(command, this.resolver);
        statement.setViewType(this.in.accept("LOCAL") ? "LOCAL VIEW" : "VIEW");
        this.in.expect("VIEW");
        statement.setTable(parseTableName());
        if (defined) {
            this.in.expect("AS");
            statement.setQuery(parseQuery());
        }
        return statement;
    }

    /**
     * CACHE and REPLICATE: [table] [query], then options kept as text.
     */
    private SqlCommand parseCacheCommand(SqlCommand command) throws Exception {
        Token t = this.in.peek();
        if (!this.in.isAtEnd() && !t.matches("SELECT") && !t.matches("(") && !t.matches("WITH")) {
            command.setTable(parseTableName());
            t = this.in.peek();
        }
        if (t.matches("SELECT") || t.matches("(")) {
            command.setQuery(parseQuery());
        }
        return restAsText(command);
    }

    /**
     * Keeps the rest of the statement, up to a ';' or the end, as the command's text.
     */
    private SqlCommand restAsText(SqlCommand command) throws ConnectorException2 {
        if (this.in.isAtEnd()) {
            return command;
        }
        int start = this.in.peek().position;
        while (!this.in.isAtEnd()) {
            this.in.nextToken();
        }
        command.setText(this.in.getText().substring(start, this.in.peek().position).trim());
        return command;
    }

    // ---------------------------------------------------------------- conditions

    /**
     * Reads a condition: comparisons and predicates joined by NOT, AND and OR.
     */
    public AbstractTask parseCondition() throws Exception {
        AbstractTask left = parseAnd();
        while (this.in.accept("OR")) {
            left = new LogicalFilter(left, LogicalOperator.Or, parseAnd());
        }
        return left;
    }

    private AbstractTask parseAnd() throws Exception {
        AbstractTask left = parseNot();
        while (this.in.accept("AND")) {
            left = new LogicalFilter(left, LogicalOperator.And, parseNot());
        }
        return left;
    }

    private AbstractTask parseNot() throws Exception {
        if (this.in.accept("NOT")) {
            return new NegatedComparison(parseNot());
        }
        return parsePredicate();
    }

    private AbstractTask parsePredicate() throws Exception {
        if (this.in.accept("EXISTS")) {
            this.in.expect("(");
            QueryExpressionNode query = parseQuery();
            this.in.expect(")");
            return new ExistsPredicate(query);
        }
        if (this.in.peek().matches("(") && !this.in.peek(1).matches("SELECT")) {
            // a parenthesized condition, unless the parentheses belong to an operand
            int mark = this.in.mark();
            this.in.nextToken();
            try {
                AbstractTask condition = parseCondition();
                if (this.in.accept(")") && !isOperatorAhead()) {
                    return condition;
                }
            } catch (ConnectorException2 e) {
                // read again as an operand below
            }
            this.in.reset(mark);
        }
        ValueExpression left = parseExpression();
        return parseComparison(left);
    }

    private boolean isOperatorAhead() throws ConnectorException2 {
        Token t = this.in.peek();
        return t.type == TokenType.Operator && !t.matches(")") && !t.matches(",") && !t.matches(";")
                || t.matches("LIKE") || t.matches("IN") || t.matches("BETWEEN") || t.matches("IS")
                || (t.matches("NOT") && !this.in.peek(1).matches("EXISTS"));
    }

    private AbstractTask parseComparison(ValueExpression left) throws Exception {
        if (this.resolver != null && !this.in.isAtEnd()) {
            int mark = this.in.mark();
            this.in.nextToken();
            String custom = this.resolver.findCustomCompareOp(this.in);
            if (custom != null) {
                return new ComparisonCondition(left, custom, false, parseExpression());
            }
            this.in.reset(mark);
        }
        ComparisonOperator operator = comparisonOperator(this.in.peek());
        if (operator != null) {
            this.in.nextToken();
            return new ComparisonCondition(left, operator, parseExpression());
        }
        boolean negated = this.in.accept("NOT");
        if (negated && this.resolver != null) {
            int mark = this.in.mark();
            this.in.nextToken();
            String custom = this.resolver.findCustomCompareOp(this.in);
            if (custom != null) {
                return new ComparisonCondition(left, custom, true, parseExpression());
            }
            this.in.reset(mark);
        }
        if (this.in.accept("LIKE")) {
            ValueExpression pattern = parseExpression();
            ValueExpression escape = this.in.accept("ESCAPE") ? parseExpression() : null;
            return new ComparisonCondition(left, ComparisonOperator.LIKE, negated, pattern, escape);
        }
        if (this.in.accept("IN")) {
            this.in.expect("(");
            ValueExpression set;
            if (this.in.peek().matches("SELECT") || this.in.peek().matches("WITH")) {
                set = new MetadataRequest(parseQuery());
                this.in.expect(")");
            } else {
                set = new CompositeNode(parseExpressionList(")").toArray(new ValueExpression[0]));
            }
            return new ComparisonCondition(left, negated ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, set);
        }
        if (this.in.accept("BETWEEN")) {
            ValueExpression low = parseExpression();
            this.in.expect("AND");
            ValueExpression high = parseExpression();
            return new ComparisonCondition(left, ComparisonOperator.BETWEEN, negated, new CompositeNode(new ValueExpression[] { low, high }));
        }
        if (negated) {
            throw unexpected(this.in.nextToken());
        }
        if (this.in.accept("IS")) {
            boolean not = this.in.accept("NOT");
            if (this.in.accept("NULL")) {
                return new ComparisonCondition(left, not ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, ParameterInfo.nullLiteral());
            }
            if (this.in.accept("TRUE")) {
                return new ComparisonCondition(left, ComparisonOperator.TRUE, not, null);
            }
            this.in.expect("FALSE");
            return new ComparisonCondition(left, ComparisonOperator.FALSE, not, null);
        }
        // a value on its own is a condition when it is true
        return new ComparisonCondition(left, ComparisonOperator.TRUE, null);
    }

    private static ComparisonOperator comparisonOperator(Token t) {
        if (t.type != TokenType.Operator) {
            return null;
        }
        switch (t.text) {
            case "=":
            case "==":
                return ComparisonOperator.EQUAL;
            case "<>":
            case "!=":
                return ComparisonOperator.NOT_EQUAL;
            case "<":
                return ComparisonOperator.SMALLER;
            case "<=":
                return ComparisonOperator.SMALLER_EQUAL;
            case ">":
                return ComparisonOperator.BIGGER;
            case ">=":
                return ComparisonOperator.BIGGER_EQUAL;
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- values

    /**
     * Reads a value expression: operands joined by + - || and * / %.
     */
    public ValueExpression parseExpression() throws Exception {
        ValueExpression left = parseTerm();
        while (true) {
            Token t = this.in.peek();
            if (t.type != TokenType.Operator || !(t.matches("+") || t.matches("-") || t.matches("||"))) {
                return left;
            }
            this.in.nextToken();
            left = new BinaryExpression(BinaryOperator.forSymbol(t.text), left, parseTerm());
        }
    }

    private ValueExpression parseTerm() throws Exception {
        ValueExpression left = parseUnary();
        while (true) {
            Token t = this.in.peek();
            if (t.type != TokenType.Operator || !(t.matches("*") || t.matches("/") || t.matches("%"))) {
                return left;
            }
            this.in.nextToken();
            left = new BinaryExpression(BinaryOperator.forSymbol(t.text), left, parseUnary());
        }
    }

    private ValueExpression parseUnary() throws Exception {
        if (this.in.accept("+")) {
            return parseUnary();
        }
        if (this.in.accept("-")) {
            if (this.in.peek().type == TokenType.Number) {
                return new ParameterInfo(DataType.NUMBER, "-" + this.in.nextToken().text);
            }
            return new BinaryExpression(BinaryOperator.MINUS, new ParameterInfo(DataType.NUMBER, "0"), parseUnary());
        }
        return parsePrimary();
    }

    private ValueExpression parsePrimary() throws Exception {
        int mark = this.in.mark();
        ValueExpression custom = this.resolver == null ? null : this.resolver.readValue(this.in);
        if (custom != null) {
            return custom;
        }
        this.in.reset(mark);
        Token t = this.in.nextToken();
        switch (t.type) {
            case Number:
                return new ParameterInfo(DataType.NUMBER, t.text);
            case String:
                return new ParameterInfo(DataType.STRING, t.text);
            case Parameter:
                return parameter(t);
            case Operator:
                if (t.matches("(")) {
                    if (this.in.peek().matches("SELECT") || this.in.peek().matches("WITH")) {
                        QueryExpressionNode query = parseQuery();
                        this.in.expect(")");
                        return new MetadataRequest(query);
                    }
                    return parseExpressionThen(")");
                }
                if (t.matches("{")) {
                    return parseEscape();
                }
                throw unexpected(t);
            case Identifier:
                if (t.matches("NULL")) {
                    return ParameterInfo.nullLiteral();
                }
                if (t.matches("TRUE") || t.matches("FALSE")) {
                    return new ParameterInfo(DataType.BOOLEAN, t.text.toLowerCase(Locale.ROOT));
                }
                if (t.matches("CASE")) {
                    return parseCase();
                }
                if (t.matches("CAST") && this.in.peek().matches("(")) {
                    this.in.nextToken();
                    ValueExpression value = parseExpression();
                    this.in.expect("AS");
                    String[] type = parseTypeName();
                    this.in.expect(")");
                    String typeName = type[0] + (type[1] == null ? "" : "(" + type[1] + (type[2] == null ? "" : "," + type[2]) + ")");
                    ExpressionList<ValueExpression> arguments = new ExpressionList<ValueExpression>();
                    arguments.add(value);
                    arguments.add(new ParameterInfo(DataType.STRING, typeName));
                    return new FunctionExpression("CAST", arguments);
                }
                if ((t.matches("TRIM") || t.matches("POSITION") || t.matches("EXTRACT")) && this.in.peek().matches("(")) {
                    FunctionExpression standard = parseStandardForm(t);
                    if (standard != null) {
                        return standard;
                    }
                }
                if (KEYWORDS.contains(t.text.toUpperCase(Locale.ROOT))) {
                    throw unexpected(t);
                }
                if ((t.matches("DATE") || t.matches("TIME") || t.matches("TIMESTAMP")) && this.in.peek().type == TokenType.String) {
                    return dateLiteral(t.text, this.in.nextToken());
                }
                if (t.matches("CURRENT_DATE") || t.matches("CURRENT_TIME") || t.matches("CURRENT_TIMESTAMP")) {
                    if (!this.in.peek().matches("(")) {
                        return new FunctionExpression(t.text.toUpperCase(Locale.ROOT), new ExpressionList<ValueExpression>());
                    }
                }
                return parseNameExpression(t);
            case QuotedIdentifier:
                return parseNameExpression(t);
            default:
                throw unexpected(t);
        }
    }

    /**
     * A column reference [[catalog.]schema.]table.]column or a function call [namespace.]name(...)
     * starting with the given name token.
     */
    private ValueExpression parseNameExpression(Token first) throws Exception {
        ArrayList<String> parts = new ArrayList<String>();
        parts.add(first.text);
        while (this.in.peek().matches(".")) {
            this.in.nextToken();
            if (this.in.accept("*")) {
                return new AllColumnsExpression(toTableName(parts));
            }
            parts.add(parseName());
        }
        String name = parts.get(parts.size() - 1);
        if (this.in.accept("(")) {
            String namespace = parts.size() > 1 ? String.join(".", parts.subList(0, parts.size() - 1)) : null;
            boolean distinct = this.in.accept("DISTINCT");
            if (!distinct) {
                this.in.accept("ALL");
            }
            ExpressionList<ValueExpression> arguments = new ExpressionList<ValueExpression>();
            if (this.in.accept("*")) {
                arguments.add(new AllColumnsExpression());
                this.in.expect(")");
            } else if (!this.in.accept(")")) {
                arguments = parseExpressionList(")");
            }
            FunctionExpression.Options options = namespace != null || distinct ? new FunctionExpression.Options(namespace, distinct) : null;
            FunctionExpression call = new FunctionExpression(name, null, arguments, options);
            if (this.in.accept("OVER")) {
                parseWindow(call);
            }
            return call;
        }
        if (parts.size() == 1) {
            return new ColumnReference(name);
        }
        return new ColumnReference(toTableName(parts.subList(0, parts.size() - 1)), name);
    }

    /**
     * The window of a call, OVER ([PARTITION BY expression, ...] [ORDER BY item, ...]); OVER is read.
     */
    private void parseWindow(FunctionExpression call) throws Exception {
        this.in.expect("(");
        ExpressionList<ValueExpression> partitionBy = new ExpressionList<ValueExpression>();
        ExpressionList<OrderItem> order = new ExpressionList<OrderItem>();
        if (this.in.accept("PARTITION")) {
            this.in.expect("BY");
            do {
                partitionBy.add(parseExpression());
            } while (this.in.accept(","));
        }
        if (this.in.accept("ORDER")) {
            this.in.expect("BY");
            do {
                order.add(parseOrderItem());
            } while (this.in.accept(","));
        }
        this.in.expect(")");
        call.setWindow(partitionBy, order);
    }

    /**
     * The standard forms TRIM([LEADING|TRAILING|BOTH] [chars] FROM s), TRIM(s), POSITION(a IN b)
     * and EXTRACT(part FROM d) as the calls TRIM('BOTH', [chars,] s), POSITION(a, b) and
     * EXTRACT('part', d); null, with nothing read, for the argument forms of the calls.
     */
    private FunctionExpression parseStandardForm(Token name) throws Exception {
        int mark = this.in.mark();
        this.in.nextToken();
        ExpressionList<ValueExpression> arguments = new ExpressionList<ValueExpression>();
        if (name.matches("EXTRACT") && this.in.peek(1).matches("FROM")) {
            arguments.add(new ParameterInfo(DataType.STRING, this.in.nextToken().text));
            this.in.nextToken();
        } else if (name.matches("TRIM")) {
            Token side = this.in.peek();
            boolean given = side.matches("LEADING") || side.matches("TRAILING") || side.matches("BOTH");
            if (given) {
                this.in.nextToken();
            }
            arguments.add(new ParameterInfo(DataType.STRING, given ? side.text.toUpperCase(Locale.ROOT) : "BOTH"));
            if (!this.in.accept("FROM")) {
                ValueExpression first = parseExpression();
                if (!this.in.accept("FROM")) {
                    if (given || !this.in.accept(")")) {
                        this.in.reset(mark);
                        return null;
                    }
                    arguments.add(first);
                    return new FunctionExpression("TRIM", arguments);
                }
                arguments.add(first);
            }
        } else {
            ValueExpression first = name.matches("POSITION") ? parseExpression() : null;
            if (first == null || !this.in.accept("IN")) {
                this.in.reset(mark);
                return null;
            }
            arguments.add(first);
        }
        arguments.add(parseExpression());
        this.in.expect(")");
        return new FunctionExpression(name.text.toUpperCase(Locale.ROOT), arguments);
    }

    /**
     * CASE [operand] WHEN ... THEN ... [ELSE ...] END as the function CASE with the arguments
     * operand (null for a searched CASE), then each WHEN and THEN, then the ELSE value if any.
     */
    private FunctionExpression parseCase() throws Exception {
        ExpressionList<ValueExpression> arguments = new ExpressionList<ValueExpression>();
        boolean searched = this.in.peek().matches("WHEN");
        arguments.add(searched ? null : parseExpression());
        this.in.expect("WHEN");
        do {
            arguments.add(searched ? parseCondition() : parseExpression());
            this.in.expect("THEN");
            arguments.add(parseExpression());
        } while (this.in.accept("WHEN"));
        if (this.in.accept("ELSE")) {
            arguments.add(parseExpression());
        }
        this.in.expect("END");
        return new FunctionExpression("CASE", arguments);
    }

    /**
     * The JDBC escapes {d '...'}, {t '...'}, {ts '...'} and {fn function(...)}; the '{' is read.
     */
    private ValueExpression parseEscape() throws Exception {
        Token kind = this.in.nextToken();
        ValueExpression value;
        if (kind.matches("FN")) {
            value = parseExpression();
        } else if (kind.matches("D") || kind.matches("T") || kind.matches("TS")) {
            Token text = this.in.nextToken();
            if (text.type != TokenType.String) {
                throw unexpected(text);
            }
            value = dateLiteral(kind.matches("D") ? "DATE" : kind.matches("T") ? "TIME" : "TIMESTAMP", text);
        } else {
            throw unexpected(kind);
        }
        this.in.expect("}");
        return value;
    }

    /**
     * The parameter a token names; a positional one (?) is named by its position, @1, @2, ...
     */
    private ParameterInfo parameter(Token t) {
        return new ParameterInfo("?".equals(t.text) ? "@" + (++this.parameterCount) : t.text);
    }

    private ParameterInfo dateLiteral(String kind, Token text) throws ConnectorException2 {
        try {
            DateValue date = DateValue.parse(text.text);
            date.setKind(kind.equalsIgnoreCase("DATE") ? DateValue.KIND_DATE
                    : kind.equalsIgnoreCase("TIME") ? DateValue.KIND_TIME : DateValue.KIND_TIMESTAMP);
            return new ParameterInfo(new BoundParameter(DataType.DATETIME, date));
        } catch (DateTimeException e) {
            throw this.in.error("Invalid " + kind.toLowerCase(Locale.ROOT) + " '" + text.text + "' at position " + text.position + ".");
        }
    }

    private ValueExpression parseExpressionThen(String close) throws Exception {
        ValueExpression value = parseExpression();
        this.in.expect(close);
        return value;
    }

    /**
     * Reads expressions separated by ',' up to the closing token, which is read too.
     */
    private ExpressionList<ValueExpression> parseExpressionList(String close) throws Exception {
        ExpressionList<ValueExpression> values = new ExpressionList<ValueExpression>();
        do {
            values.add(parseExpression());
        } while (this.in.accept(","));
        this.in.expect(close);
        return values;
    }

    private ConnectorException2 unexpected(Token t) {
        if (t.isEnd()) {
            return this.in.error("Unexpected end of the statement at position " + t.position + ".");
        }
        return this.in.error("Unknown token " + t + " encountered during parsing at position " + t.position + ".");
    }
}
