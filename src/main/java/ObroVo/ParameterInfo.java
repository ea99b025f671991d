package ObroVo;

/**
 * A literal value or a statement parameter in the SQL model. A literal holds its value from
 * the start; a parameter ("?" or a name such as "@p1") is a placeholder whose value is bound
 * before the statement runs.
 */
public class ParameterInfo extends ValueExpression {

    private final String name;

    private BoundParameter value;

    /**
     * A parameter placeholder with the given name ("?" for a positional one).
     */
    public ParameterInfo(String name) {
        this.name = name;
        this.value = null;
    }

    /**
     * A literal of the given kind written as the given text.
     */
    public ParameterInfo(DataType type, String text) {
        this(type == null || type == DataType.NULL ? BoundParameter.empty() : new BoundParameter(type, text));
    }

    /**
     * A literal with the given value.
     */
    public ParameterInfo(BoundParameter value) {
        this.name = null;
        this.value = value == null ? BoundParameter.empty() : value;
    }

    /**
     * A new NULL literal.
     */
    public static ParameterInfo nullLiteral() {
        return new ParameterInfo(BoundParameter.empty());
    }

    /**
     * The parameter name as written, or null for a literal.
     */
    public String getName() {
        return this.name;
    }

    /**
     * True for a parameter, false for a literal.
     */
    public boolean isPlaceholder() {
        return this.name != null;
    }

    /**
     * True for a parameter that has a name rather than a position ("?").
     */
    public boolean isNamed() {
        return this.name != null && !"?".equals(this.name);
    }

    /**
     * Binds the value of a parameter.
     */
    public void bind(BoundParameter parameter) {
        this.value = parameter == null ? BoundParameter.empty() : parameter;
    }

    @Override
    public boolean hasParameter() {
        return this.value != null;
    }

    /**
     * The value of the literal, or the value bound to the parameter (NULL while unbound).
     */
    @Override
    public BoundParameter getParameter() {
        return this.value == null ? BoundParameter.empty() : this.value;
    }

    @Override
    public boolean isConstant() {
        return !isPlaceholder();
    }

    /**
     * The SQL text for the given dialect: a parameter as the dialect's placeholder, a literal as
     * SQL literal text.
     */
    public String toSql(FunctionRegistry registry) {
        if (isPlaceholder() && registry != null) {
            return registry.formatPlaceholder(this.name);
        }
        return toString();
    }

    @Override
    public Object clone() {
        ParameterInfo copy = isPlaceholder() ? new ParameterInfo(this.name) : new ParameterInfo(this.value);
        copy.value = this.value;
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString() {
        if (isPlaceholder()) {
            return this.name;
        }
        BoundParameter literal = getParameter();
        String text = literal.getString(null);
        if (text == null) {
            return "NULL";
        }
        switch (literal.getDataType()) {
            case NUMBER:
            case BOOLEAN:
                return text;
            default:
                return "'" + text.replace("'", "''") + "'";
        }
    }
}
