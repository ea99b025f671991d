package ObroVo;

/**
 * A function call in a statement, e.g. COUNT(*) or UPPER(name) AS u: the function name, the
 * argument expressions, an optional alias and the call options (schema qualifier, DISTINCT).
 * Without an alias its label is the text of the call.
 */
public class FunctionExpression extends ColumnExpression {

    /**
     * Parts of a call besides the name and the arguments.
     */
    public static final class Options {

        private final String namespace;

        private final boolean distinct;

        public Options(String namespace, boolean distinct) {
            this.namespace = namespace;
            this.distinct = distinct;
        }

        /**
         * The qualifier written before the function name (a schema, or UDF), or null.
         */
        public String getNamespace() {
            return this.namespace;
        }

        /**
         * True for an aggregate over distinct values, e.g. COUNT(DISTINCT x).
         */
        public boolean isDistinct() {
            return this.distinct;
        }
    }

    private final ExpressionList<ValueExpression> arguments;

    private final Options options;

    private ExpressionList<ValueExpression> partitionBy;

    private ExpressionList<OrderItem> windowOrder;

    public FunctionExpression(String name, ExpressionList<ValueExpression> arguments) {
        this(name, null, arguments, false, null);
    }

    public FunctionExpression(String name, String alias, ExpressionList<ValueExpression> arguments) {
        this(name, alias, arguments, false, null);
    }

    public FunctionExpression(String name, String alias, ExpressionList<ValueExpression> arguments, Options options) {
        this(name, alias, arguments, false, options);
    }

    public FunctionExpression(String name, String alias, ExpressionList<ValueExpression> arguments, boolean resolved,
            Options options) {
        super(name, alias);
        this.arguments = arguments == null ? new ExpressionList<ValueExpression>() : arguments;
        this.options = options;
        setResolved(resolved);
        for (ValueExpression argument : this.arguments) {
            if (argument != null) {
                argument.attach(this);
            }
        }
    }

    public ExpressionList<ValueExpression> getArguments() {
        return this.arguments;
    }

    /**
     * The call options, or null when the call has none.
     */
    public Options getOptions() {
        return this.options;
    }

    /**
     * Makes the call a window function: OVER (PARTITION BY partitionBy ORDER BY order).
     */
    public void setWindow(ExpressionList<ValueExpression> partitionBy, ExpressionList<OrderItem> order) {
        this.partitionBy = partitionBy;
        this.windowOrder = order;
    }

    /**
     * The PARTITION BY keys of a window function; null for a call without OVER.
     */
    public ExpressionList<ValueExpression> getPartitionBy() {
        return this.partitionBy;
    }

    /**
     * The ORDER BY items of a window function; null for a call without OVER.
     */
    public ExpressionList<OrderItem> getWindowOrder() {
        return this.windowOrder;
    }

    public String getNamespace() {
        return this.options == null ? null : this.options.getNamespace();
    }

    /**
     * The text of the call, e.g. "COUNT(*)".
     */
    public String getText() {
        StringBuilder text = new StringBuilder();
        if (getNamespace() != null) {
            text.append(getNamespace()).append('.');
        }
        text.append(getName()).append('(');
        if (this.options != null && this.options.isDistinct()) {
            text.append("DISTINCT ");
        }
        for (int i = 0; i < this.arguments.size(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            ValueExpression argument = this.arguments.get(i);
            text.append(argument == null ? "NULL" : argument.toString());
        }
        return text.append(')').toString();
    }

    /**
     * The alias when there is one, else the text of the call.
     */
    @Override
    public String getLabel() {
        return hasAlias() ? getAlias() : getText();
    }

    @Override
    public boolean isComposite() {
        return true;
    }

    /**
     * True for a call of an aggregate function and for a call with an aggregate among its
     * arguments.
     */
    @Override
    public boolean isAggregate() {
        if (FunctionRegistry.isAggregate(getName())) {
            return true;
        }
        for (ValueExpression argument : this.arguments) {
            if (argument instanceof ColumnExpression && ((ColumnExpression) argument).isAggregate()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Visits the call, then its arguments.
     */
    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        visitor.visit(this);
        for (ValueExpression argument : this.arguments) {
            if (argument != null) {
                argument.accept(visitor);
            }
        }
    }

    @Override
    public Object clone() {
        ExpressionList<ValueExpression> copies = new ExpressionList<ValueExpression>(this.arguments.size());
        for (ValueExpression argument : this.arguments) {
            copies.add(argument == null ? null : (ValueExpression) argument.clone());
        }
        FunctionExpression copy = new FunctionExpression(getName(), getAlias(), copies, isResolved(), this.options);
        copy.copyFrom(this);
        copy.setWindow(this.partitionBy, this.windowOrder);
        return copy;
    }

    @Override
    public String toString() {
        return getText();
    }
}
