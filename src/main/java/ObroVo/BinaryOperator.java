package ObroVo;

/**
 * Operator of a BinaryExpression.
 */
public enum BinaryOperator {
    PLUS("+"),
    MINUS("-"),
    MULTIPLY("*"),
    DIVIDE("/"),
    MODULO("%"),
    CONCAT("||"),
    BITWISE_AND("&");

    private final String symbol;

    private BinaryOperator(String symbol) {
        this.symbol = symbol;
    }

    /**
     * The operator for its SQL symbol, or null.
     */
    public static BinaryOperator forSymbol(String symbol) {
        for (BinaryOperator operator : values()) {
            if (operator.symbol.equals(symbol)) {
                return operator;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return this.symbol;
    }
}
