/*
 * SQL scalar function EXPR, taking one to three arguments. With three, the first is an operator
 * symbol and the other two are operands, which ExpressionEvaluator combines. With fewer, a string
 * first argument is parsed as an expression and evaluated, and any other value is returned
 * unchanged. isEnabled reports the constructor flag, which is false by default.
 */
package ObroVo;

public class ExprFunction extends ScalarFunction
{
    public ExprFunction() {
        this(false);
    }
	
	public ExprFunction(boolean enabled) {
		super("EXPR",-99, 1, 3);
		this.enabled = enabled;
	}
    
	private boolean enabled;
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
    /**
     * Needs an exact match with one of seven symbols, so "%" gives MODULO, while "" or " +" throws
     * the invalid-syntax error.
     */
    public static BinaryOperator parseOperator(String val) throws Exception {
        if (val.equals("||")) {
            return BinaryOperator.CONCAT;
        }
        if (val.equals("+")) {
            return BinaryOperator.PLUS;
        }
        if (val.equals("-")) {
            return BinaryOperator.MINUS;
        }
        if (val.equals("*")) {
            return BinaryOperator.MULTIPLY;
        }
        if (val.equals("/")) {
            return BinaryOperator.DIVIDE;
        }
        if (val.equals("%")) {
            return BinaryOperator.MODULO;
        }
        if (val.equals("&")) {
            return BinaryOperator.BITWISE_AND;
        }
        throw ProtocolMessages.formatException("Function", ProtocolMessages.format("Invalid expression syntax {0}.", new Object[] { val }), new Object[0]);
    }
    
    @Override
    public Object evaluate(final SessionHolder session, final Object[] array) throws Exception {
        this.validateArguments(array);
        if (array.length == 3) {
            // A null operator becomes "", which parseOperator rejects.
            final BinaryOperator operator = parseOperator((array[0] != null) ? (array[0] + "") : "");
            BoundParameter left;
            // Null operands become DataType.NULL parameters, and other values are tagged
            // java.sql.Types.OTHER so the evaluator works from the values themselves.
            if (this.isNull(array[1])) {
                left = new BoundParameter(DataType.NULL, null);
            }
            else {
                left = new BoundParameter(java.sql.Types.OTHER, array[1], null);
            }
            BoundParameter right;
            if (this.isNull(array[2])) {
                right = new BoundParameter(DataType.NULL, null);
            }
            else {
                right = new BoundParameter(java.sql.Types.OTHER, array[2], null);
            }
            final BoundParameter result = ExpressionEvaluator.evaluate(operator, left, right);
            // A NULL result type is mapped to a Java null.
            if (result.getDataType() == DataType.NULL) {
                return null;
            }
            return result.getValue();
        }
        else {
            // With one or two arguments only the first is read.
            if (array[0] instanceof String) {
                final String s = (String)array[0];
                // Empty text is returned as it is, without parsing.
                if (StringUtils.isEmpty(s)) {
                    return s;
                }
                try {
                    return ExpressionParser.parse(s).evaluate(null);
                }
                catch (ExpressionSyntaxException ex) {
                    String string = "";
                    // For a failure at position 3 in "1+*2", the message gets a newline, the
                    // expression, a newline, two spaces and a caret under the third character.
                    // When the position is 0 or less, {0} is left empty.
                    if (ex.getPosition() > 0) {
                        // show the expression with a caret under the failing position
                        String marker = string + StringUtils.NEW_LINE + s + StringUtils.NEW_LINE;
                        for (int n = 0; n < ex.getPosition() - 1; ++n) {
                            marker += " ";
                        }
                        string = marker + "^";
                    }
                    throw ProtocolMessages.formatException("Function", ProtocolMessages.format("Invalid expression syntax {0}.", new Object[] { string }), new Object[0]);
                }
            }
            return array[0];
        }
    }
}
