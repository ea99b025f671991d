package ObroVo;

/**
 * Base of the SQL functions that the engine evaluates itself: each function has a name, a
 * result type (java.sql.Types, -99 for the type of its arguments) and a range of argument
 * counts (a maximum of -1 for any number). The engine calls invoke with the argument values;
 * subclasses compute the result in evaluate and convert their arguments with converter.
 */
public abstract class ScalarFunction implements FunctionDescriptor {

    /**
     * Converts argument values to the types a function needs.
     */
    protected static final ValueFormatter converter = new ValueFormatter();

    private final String name;

    private final int resultType;

    private final int minArgs;

    private final int maxArgs;

    protected ScalarFunction(String name, int resultType, int minArgs, int maxArgs) {
        this.name = name;
        this.resultType = resultType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    /**
     * Computes the function for the given argument values.
     */
    public abstract Object evaluate(SessionHolder session, Object[] args) throws Exception;

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        return evaluate(session, args == null ? new Object[0] : args);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getMinArgs() {
        return this.minArgs;
    }

    @Override
    public int getMaxArgs() {
        return this.maxArgs;
    }

    @Override
    public int getResultType() {
        return this.resultType;
    }

    /**
     * False: the result depends on the arguments only, so a call with constant arguments can be
     * computed once.
     */
    @Override
    public boolean isVolatile() {
        return false;
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    @Override
    public boolean isAggregate() {
        return false;
    }

    /**
     * True when the function may be called; a function that is off by default says so.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Fails when the number of arguments is outside the range of the function.
     */
    protected void validateArguments(Object[] args) throws ConnectorException2 {
        int count = args == null ? 0 : args.length;
        if (count < this.minArgs || (this.maxArgs >= 0 && count > this.maxArgs)) {
            String range = this.maxArgs < 0 ? this.minArgs + " or more"
                    : this.minArgs == this.maxArgs ? String.valueOf(this.minArgs) : this.minArgs + " to " + this.maxArgs;
            throw ProtocolMessages.formatException("Function", ProtocolMessages.format(
                    "The function {0} takes {1} arguments, but {2} were given.", new Object[] { this.name, range, count }),
                    new Object[0]);
        }
    }

    /**
     * True when the value is SQL NULL.
     */
    protected static boolean isNull(Object value) {
        return value == null;
    }

    /**
     * A computed number as the function's result: NULL when the computation has no real
     * result (NaN or an infinity, e.g. the logarithm of a negative number).
     */
    protected static Object toResult(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return null;
        }
        return value;
    }
}
