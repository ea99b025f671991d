package ObroVo;

/**
 * Base of the formatter functions of the scripts. A function is applied to an attribute value
 * with parameters (evaluate(value, params)) or called with all its arguments
 * (evaluate(args)); a subclass overrides the form it implements, and each form reaches the
 * other: a value with parameters becomes the argument list [value, params...] (a null value,
 * no attribute value, leaves the parameters alone), and an argument list that no subclass
 * takes is the value itself (its first argument), unchanged.
 */
public abstract class FunctionBase implements AttributeResolver {

    /**
     * Applies the function to the first value of the attribute, or to no value (null).
     */
    @Override
    public String resolveAttribute(String[] values, String[] params) throws ConnectorException2 {
        return evaluate(values == null || values.length == 0 ? null : values[0], params == null ? new String[0] : params);
    }

    /**
     * The function applied to a value with its parameters.
     */
    public String evaluate(String value, String[] params) throws ConnectorException2 {
        int count = params == null ? 0 : params.length;
        if (value == null) {
            return evaluate(params == null ? new String[0] : params);
        }
        String[] args = new String[count + 1];
        args[0] = value;
        if (count > 0) {
            System.arraycopy(params, 0, args, 1, count);
        }
        return evaluate(args);
    }

    /**
     * The function called with all its arguments.
     */
    public String evaluate(String[] args) throws ConnectorException2 {
        return args == null || args.length == 0 ? null : args[0];
    }
}
