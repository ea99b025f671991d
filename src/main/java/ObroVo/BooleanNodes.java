package ObroVo;

/**
 * The nodes that stand for a condition known to be TRUE or FALSE.
 */
public final class BooleanNodes {
    public static final QueryNode TRUE = new ConstantExpression(new ParameterInfo(DataType.BOOLEAN, "true"), null, "TRUE");
    public static final QueryNode FALSE = new ConstantExpression(new ParameterInfo(DataType.BOOLEAN, "false"), null, "FALSE");

    private BooleanNodes() {
    }
}
