/*
 * Writes parsed statements back as SQL text for a DatabaseProvider. The parts of a statement
 * (expressions, conditions, table references with their joins) write themselves through
 * toString; this class puts the clauses of each kind of statement around them. The dialect of the
 * provider may write a statement, a column definition or a table name itself: its hook is asked
 * first, and its null answer means the standard form below. append* adds to the text that render
 * returns; format* returns the text of one part without adding it.
 */
package ObroVo;

import java.util.Hashtable;

class SqlGenerator {
    /**
     * The providers by upper-case name, for DatabaseProvider.forName.
     */
    static final Hashtable<String, DatabaseProvider> PROVIDERS = new Hashtable<String, DatabaseProvider>();

    private static final String[] KEYWORDS = { "SELECT", "DISTINCT", "FROM", "WHERE", "GROUP", "BY", "HAVING",
        "ORDER", "LIMIT", "OFFSET", "INSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE", "CREATE", "TABLE",
        "DROP", "ALTER", "AS", "ON", "JOIN", "AND", "OR", "NOT", "NULL", "IN", "IS", "LIKE", "BETWEEN", "EXISTS",
        "UNION", "ALL", "ASC", "DESC", "CASE", "WHEN", "THEN", "ELSE", "END", "PRIMARY", "KEY", "DEFAULT",
        "UNIQUE", "IF" };

    static {
        PROVIDERS.put("SQLITE", new DefaultDatabaseProvider(QueryExpression.createDefault()));
        PROVIDERS.put("ORACLE", new OracleDialect());
    }

    private final DatabaseProvider provider;

    private final StringBuilder text = new StringBuilder();

    /** The syntax set for the provider; null for the one of its dialect. */
    private FunctionRegistry registry;

    SqlGenerator(DatabaseProvider provider) {
        this.provider = provider;
    }

    private ValueResolver dialect() {
        return this.provider == null ? null : this.provider.getValueResolver();
    }

    public FunctionRegistry getFunctionRegistry() {
        FunctionRegistry syntax = this.registry != null || dialect() == null ? this.registry : dialect().defaultFormat();
        return syntax != null ? syntax : FunctionRegistry.DEFAULT;
    }

    public void setFunctionRegistry(FunctionRegistry registry) {
        this.registry = registry == null ? FunctionRegistry.DEFAULT : registry;
    }

    public String[] getKeywords() {
        ValueResolver d = dialect();
        String[] reserved = d == null ? null : d.reservedWords();
        return reserved != null ? reserved.clone() : KEYWORDS.clone();
    }

    /**
     * The text appended so far; the statements are separated by ";".
     */
    public String toSql() {
        return this.text.toString();
    }

    private void add(String sql) {
        if (this.text.length() > 0 && sql.length() > 0) {
            this.text.append(";");
        }
        this.text.append(sql);
    }

    public void appendQuery(JoinQueryExpression query) throws Exception {
        add(formatQuery(query));
    }

    public void appendCreate(CreateRequest create) throws Exception {
        add(formatCreate(create));
    }

    public void appendValue(BinaryValue update) throws Exception {
        add(formatQuery(update));
    }

    public void appendSelect(QueryExpressionNode select) throws Exception {
        add(formatQuery(select));
    }

    public void appendConditions(ExpressionList<AbstractTask> conditions) {
        this.text.append(joinConditions(conditions));
    }

    public void appendColumnDefinition(ValueExpression definition, ValueExpression columnName) throws Exception {
        this.text.append(formatExpression(columnName)).append(' ').append(formatExpression(definition));
    }

    public void appendTable(AbstractTask table) throws Exception {
        this.text.append(formatTable(table));
    }

    public void appendColumns(ExpressionList<ColumnExpression> columns) throws Exception {
        this.text.append(formatColumns(columns));
    }

    public void appendJoins(ExpressionList<ColumnExpression> joins) throws Exception {
        this.text.append(formatColumns(joins));
    }

    public void appendGrouping(ExpressionList<Column> grouping) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Column column : grouping) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(quote(column.name));
        }
        this.text.append(sb);
    }

    public void appendTableName(TableName table) throws Exception {
        this.text.append(formatTableName(table));
    }

    /**
     * The statement as SQL: the dialect's own text when it writes the statement, else the
     * standard form of its kind.
     */
    public String formatQuery(JoinQueryExpression query) throws Exception {
        if (query == null) {
            return "";
        }
        ValueResolver d = dialect();
        if (d != null) {
            String own = d.formatJoinQuery(query);
            if (own != null) {
                return own;
            }
        }
        if (query instanceof UnparsedStatementNode) {
            return ((UnparsedStatementNode) query).getText();
        }
        if (query instanceof CompoundQueryExpression) {
            return formatCompound((CompoundQueryExpression) query);
        }
        if (query instanceof QueryExpressionNode) {
            return formatSelect((QueryExpressionNode) query);
        }
        if (query instanceof ScalarValue) {
            return formatInsert("INSERT", (ScalarValue) query);
        }
        if (query instanceof ArrayValue) {
            return formatInsert("UPSERT", (ArrayValue) query);
        }
        if (query instanceof BinaryValue) {
            return formatUpdate((BinaryValue) query);
        }
        if (query instanceof AlterRequest) {
            return formatDelete((AlterRequest) query);
        }
        if (query instanceof CreateRequest) {
            return formatCreate((CreateRequest) query);
        }
        if (query instanceof DropRequest) {
            DropRequest drop = (DropRequest) query;
            return "DROP " + drop.getObjectType() + (drop.isIfExists() ? " IF EXISTS " : " ")
                    + formatTableName(drop.getTable());
        }
        if (query instanceof TableRequest) {
            TableRequest alter = (TableRequest) query;
            return "ALTER TABLE " + (alter.isIfExists() ? "IF EXISTS " : "") + formatTableName(alter.getTable()) + " "
                    + formatOperation(alter.getOperation());
        }
        throw new UnsupportedFeatureException("The statement " + query.getClass().getSimpleName()
                + " cannot be written as SQL.");
    }

    /**
     * The change of an ALTER TABLE: the dialect's own text, else ADD the column definitions or
     * RENAME TO the new name as the parser reads them, else the change's own text.
     */
    private String formatOperation(QueryBase operation) throws Exception {
        ValueResolver d = dialect();
        String own = d == null ? null : d.formatAbstractBase(operation);
        if (own != null) {
            return own;
        }
        if (operation instanceof AddColumnOperation) {
            StringBuilder sb = new StringBuilder("ADD ");
            for (int i = 0; i < operation.getItems().size(); i++) {
                sb.append(i > 0 ? ", " : "").append(formatColumnDefinition(operation.getItems().get(i)));
            }
            return sb.toString();
        }
        if (operation instanceof RenameTableStatement) {
            return "RENAME TO " + formatTableName(((RenameTableStatement) operation).getQuery());
        }
        return String.valueOf(operation);
    }

    private String formatSelect(QueryExpressionNode select) throws Exception {
        StringBuilder sb = new StringBuilder("SELECT ");
        if (select.isDistinct()) {
            sb.append("DISTINCT ");
        }
        ExpressionList<ColumnExpression> list = select.getSelectList();
        sb.append(list == null || list.isEmpty() ? "*" : formatColumns(list));
        ExpressionList<TableName> tables = select.getTables();
        if (tables != null && !tables.isEmpty()) {
            sb.append(" FROM ");
            for (int i = 0; i < tables.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(tables.get(i));
            }
        }
        if (select.getWhere() != null) {
            sb.append(" WHERE ").append(select.getWhere());
        }
        if (select.getGroupBy() != null && !select.getGroupBy().isEmpty()) {
            sb.append(" GROUP BY ").append(formatExpressions(select.getGroupBy()));
        }
        if (select.getHaving() != null) {
            sb.append(" HAVING ").append(select.getHaving());
        }
        if (select.getOrderBy() != null && !select.getOrderBy().isEmpty()) {
            sb.append(" ORDER BY ").append(formatOrderBy(select.getOrderBy()));
        }
        if (select.getLimitClause() != null) {
            sb.append(" LIMIT ").append(formatExpression(select.getLimitClause()));
        }
        if (select.getOffsetClause() != null) {
            sb.append(" OFFSET ").append(formatExpression(select.getOffsetClause()));
        }
        return sb.toString();
    }

    /**
     * left UNION [ALL] right (or INTERSECT, EXCEPT), then the ORDER BY, LIMIT and OFFSET of the
     * combination.
     */
    private String formatCompound(CompoundQueryExpression compound) throws Exception {
        StringBuilder sb = new StringBuilder(formatQuery(compound.getLeft())).append(' ').append(compound.getOperator());
        if (compound.isAll()) {
            sb.append(" ALL");
        }
        sb.append(' ').append(formatQuery(compound.getRight()));
        if (compound.getOrderBy() != null && !compound.getOrderBy().isEmpty()) {
            sb.append(" ORDER BY ").append(formatOrderBy(compound.getOrderBy()));
        }
        if (compound.getLimitClause() != null) {
            sb.append(" LIMIT ").append(formatExpression(compound.getLimitClause()));
        }
        if (compound.getOffsetClause() != null) {
            sb.append(" OFFSET ").append(formatExpression(compound.getOffsetClause()));
        }
        return sb.toString();
    }

    private String formatInsert(String verb, DataModificationQuery insert) throws Exception {
        StringBuilder sb = new StringBuilder(verb).append(" INTO ").append(formatTableName(insert.getTable()));
        ExpressionList<ColumnExpression> columns = insert.getColumns();
        if (columns != null && !columns.isEmpty()) {
            sb.append(" (");
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(quote(columns.get(i).getColumnName()));
            }
            sb.append(")");
        }
        if (insert.getSourceQuery() != null) {
            return sb.append(' ').append(formatSelect(insert.getSourceQuery())).toString();
        }
        sb.append(" VALUES ");
        ExpressionList<ValueExpression[]> rows = insert.getRows();
        for (int r = 0; r < rows.size(); r++) {
            if (r > 0) {
                sb.append(", ");
            }
            sb.append('(');
            ValueExpression[] row = rows.get(r);
            for (int i = 0; i < row.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(formatExpression(row[i]));
            }
            sb.append(')');
        }
        return sb.toString();
    }

    private String formatUpdate(BinaryValue update) throws Exception {
        StringBuilder sb = new StringBuilder("UPDATE ").append(formatTableName(update.getTable())).append(" SET ");
        ExpressionList<ColumnExpression> columns = update.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            ColumnExpression column = columns.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(quote(column.getColumnName())).append(" = ").append(formatExpression(column.getValueExpression()));
        }
        if (update.getSelect() != null) {
            sb.append(" FROM (").append(formatSelect(update.getSelect())).append(')');
        }
        if (update.getWhere() != null) {
            sb.append(" WHERE ").append(update.getWhere());
        }
        return sb.toString();
    }

    private String formatDelete(AlterRequest delete) throws Exception {
        StringBuilder sb = new StringBuilder("DELETE FROM ").append(formatTableName(delete.getTable()));
        if (delete.getSelectQuery() != null) {
            sb.append(' ').append(formatSelect(delete.getSelectQuery()));
        }
        if (delete.getWhere() != null) {
            sb.append(" WHERE ").append(delete.getWhere());
        }
        return sb.toString();
    }

    /**
     * CREATE [modifier] TABLE [IF NOT EXISTS] name (columns[, PRIMARY KEY (keys)]).
     */
    public String formatCreate(CreateRequest create) throws Exception {
        StringBuilder sb = new StringBuilder("CREATE ");
        if (!StringUtils.isNullOrEmpty(create.getTableModifier())) {
            sb.append(create.getTableModifier()).append(' ');
        }
        sb.append("TABLE ");
        if (create.isIfNotExists()) {
            sb.append("IF NOT EXISTS ");
        }
        sb.append(formatTableName(create.getTable())).append(" (");
        StringBuilder keys = new StringBuilder();
        int n = 0;
        for (Object item : create.getColumns()) {
            if (!(item instanceof Column)) {
                continue;
            }
            Column column = (Column) item;
            if (n++ > 0) {
                sb.append(", ");
            }
            sb.append(formatColumnDefinition(column));
            if (column.isKey) {
                if (keys.length() > 0) {
                    keys.append(", ");
                }
                keys.append(quote(column.name));
            }
        }
        if (keys.length() > 0) {
            sb.append(", PRIMARY KEY (").append(keys).append(')');
        }
        return sb.append(')').toString();
    }

    private String formatColumnDefinition(Column column) throws Exception {
        ValueResolver d = dialect();
        String own = d == null ? null : d.formatColumn(column);
        if (own != null) {
            return own;
        }
        StringBuilder sb = new StringBuilder(quote(column.name)).append(' ').append(column.sqlType);
        String size = !StringUtils.isNullOrEmpty(column.length) ? column.length : column.precision;
        if (!StringUtils.isNullOrEmpty(size)) {
            sb.append('(').append(size);
            if (!StringUtils.isNullOrEmpty(column.scale)) {
                sb.append(',').append(column.scale);
            }
            sb.append(')');
        }
        if (!column.allowNull || column.isKey) {
            sb.append(" NOT NULL");
        }
        if (column.unique) {
            sb.append(" UNIQUE");
        }
        if (!StringUtils.isNullOrEmpty(column.defaultValue)) {
            sb.append(" DEFAULT ").append(column.defaultValue);
        }
        return sb.toString();
    }

    /**
     * The select items, each followed by AS and its alias when it has one.
     */
    public String formatColumns(ExpressionList<ColumnExpression> columns) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (ColumnExpression column : columns) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(formatExpression(column));
            if (column.hasAlias() && !column.getAlias().equals(column.getColumnName())) {
                sb.append(" AS ").append(quote(column.getAlias()));
            }
        }
        return sb.toString();
    }

    public String formatTable(AbstractTask table) throws Exception {
        return String.valueOf(table);
    }

    /**
     * The value as SQL: the dialect's own text, a parameter as the syntax writes parameters, else
     * its own text.
     */
    public String formatExpression(ValueExpression expression) throws Exception {
        if (expression == null) {
            return "NULL";
        }
        ValueResolver d = dialect();
        String own = d == null ? null : d.formatValue(expression);
        if (own == null && expression instanceof ParameterInfo) {
            return ((ParameterInfo) expression).toSql(getFunctionRegistry());
        }
        return own != null ? own : expression.toString();
    }

    public String formatExpressions(ExpressionList<ValueExpression> expressions) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (ValueExpression expression : expressions) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(formatExpression(expression));
        }
        return sb.toString();
    }

    public String formatOrderBy(ExpressionList<OrderItem> items) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (OrderItem item : items) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(item);
        }
        return sb.toString();
    }

    /**
     * The table reference with its alias and joins, or the dialect's own form of it.
     */
    public String formatTableName(TableName table) throws Exception {
        if (table == null) {
            return "";
        }
        ValueResolver d = dialect();
        String own = d == null ? null : d.formatTableName(table);
        return own != null ? own : table.toString();
    }

    private String joinConditions(ExpressionList<AbstractTask> conditions) {
        StringBuilder sb = new StringBuilder();
        for (AbstractTask condition : conditions) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append('(').append(condition).append(')');
        }
        return sb.toString();
    }

    private String quote(String name) {
        return getFunctionRegistry().quoteIdentifier(name);
    }
}
