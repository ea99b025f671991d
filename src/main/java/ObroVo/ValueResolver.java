/*
 * Subclasses override these hooks to read dialect syntax from an ExpressionTokenizer and to render
 * expressions, names, tokens and parameters as text; the class holds no state. A few members do
 * more than return null: formatTokenWith delegates to formatToken and defaultFormat to
 * functionRegistry, so overriding either target also changes the delegating hook, while
 * adjustTableName passes its argument through and escapeQuotes does its own work.
 */
package ObroVo;

// Dialect hooks for reading and formatting expressions. Every hook returns
// null by default; subclasses override the ones they support.
public abstract class ValueResolver {

    public JoinQueryExpression readJoinQuery(ExpressionTokenizer tokenizer) throws Exception {
        return null;
    }

    public ValueExpression readValue(ExpressionTokenizer tokenizer) throws Exception {
        return null;
    }

    public String formatJoinQuery(JoinQueryExpression query) throws Exception {
        return null;
    }

    public String formatValue(ValueExpression expression) throws Exception {
        return null;
    }

    public String readLiteral(ExpressionTokenizer tokenizer) throws Exception {
        return null;
    }

    // The custom comparison operator that the token read last names, e.g. BEGINSWITH.
    public String findCustomCompareOp(ExpressionTokenizer tokenizer) throws Exception {
        // Null here means no custom operator is recognized until a subclass overrides this.
        return null;
    }

    public String formatTableName(TableName tableName) throws Exception {
        return null;
    }

    public String formatColumnExpression(ColumnExpression expression) throws Exception {
        return null;
    }

    public String quoteTableName(TableName tableName) throws Exception {
        return null;
    }

    public String formatToken(Token token) throws Exception {
        return null;
    }

    // Ignores the tokenizer by default.
    public String formatTokenWith(ExpressionTokenizer tokenizer, Token token) throws Exception {
        // The default drops the tokenizer, so a subclass that overrides only formatToken changes
        // the result of both methods.
        return this.formatToken(token);
    }

    public String formatValuePair(ValueExpression first, ValueExpression second) throws Exception {
        return null;
    }

    public String formatQueryNode(QueryExpressionNode node) throws Exception {
        return null;
    }

    public AbstractBase readAbstractBase(ExpressionTokenizer tokenizer) throws Exception {
        return null;
    }

    public String formatAbstractBase(AbstractBase base) throws Exception {
        return null;
    }

    public Column readColumn(ExpressionTokenizer tokenizer) throws Exception {
        return null;
    }

    public String formatColumn(Column column) throws Exception {
        return null;
    }

    public String formatColumnWith(Column column, String prefix, String suffix) throws Exception {
        return null;
    }

    public String formatQualified(String schemaName, String columnName, String alias) throws Exception {
        return null;
    }

    public String formatExpressionList(ExpressionList<Column> list) throws Exception {
        return null;
    }

    public ValueExpression readValueExpression(ExpressionTokenizer tokenizer) throws Exception {
        return null;
    }

    public String formatValueExpression(ValueExpression expression) throws Exception {
        return null;
    }

    public FunctionRegistry functionRegistry() {
        return null;
    }

    // Backslash by default.
    public Character escapeCharacter() {
        // 92 is the char code of the backslash, boxed to a Character; unlike most hooks here it is
        // never null.
        return (char) 92;
    }

    public String formatString(String fragment) throws Exception {
        return null;
    }

    public String formatRowSource(RowSource rowSource) throws Exception {
        return null;
    }

    /**
     * Null, not an empty array, when no subclass overrides it.
     */
    public String[] reservedWords() {
        return null;
    }

    public TableName readTableName(ExpressionTokenizer tokenizer) throws Exception {
        return null;
    }

    // Returns the table name unchanged by default.
    public TableName adjustTableName(ExpressionTokenizer tokenizer, TableName tableName) throws Exception {
        // The same reference comes back, so a null tableName yields null.
        return tableName;
    }

    public String renderJoinQuery(JoinQueryExpression query) {
        return null;
    }

    public String formatParameter(ParameterInfo p) {
        return null;
    }

    // The syntax the dialect writes SQL with; the one of functionRegistry by default.
    public FunctionRegistry defaultFormat() {
        // Null unless this method or functionRegistry is overridden.
        return this.functionRegistry();
    }

    // The name with every end-quote character doubled, so that it can stand between the quotes.
    public String escapeQuotes(String name, String startQuote, String endQuote) {
        // A null name, a null endQuote or an empty endQuote returns name unchanged; startQuote is
        // never used.
        if (name == null || endQuote == null || endQuote.length() == 0) {
            return name;
        }
        // With endQuote ] the name x]y becomes x]]y; with endQuote " the name a"b becomes a""b.
        return name.replace(endQuote, endQuote + endQuote);
    }
}
