package ObroVo;

/**
 * A node whose value is a literal: the same value for every row.
 */
public class ConstantExpression extends AbstractNode {
    private final ParameterInfo literal;

    public ConstantExpression(ParameterInfo literal, ExpressionNode parent, String name) {
        super(name, parent);
        this.literal = literal == null ? ParameterInfo.nullLiteral() : literal;
    }

    public ParameterInfo getLiteral() {
        return literal;
    }

    @Override
    public Value evaluate(Row row) throws Exception {
        BoundParameter p = literal.getParameter();
        Object v = p.getValue();
        if (v instanceof String && p.getDataType() == DataType.NUMBER) {
            v = Arithmetic.toDecimal(v);
            if (((java.math.BigDecimal) v).scale() <= 0 && ((java.math.BigDecimal) v).unscaledValue().bitLength() < 32) {
                v = Integer.valueOf(((java.math.BigDecimal) v).intValue());
            }
        }
        if (v instanceof String && p.getDataType() == DataType.BOOLEAN) {
            v = Boolean.valueOf(((String) v).trim().equalsIgnoreCase("true") || "1".equals(((String) v).trim()));
        }
        return new Value(v, v == null ? java.sql.Types.NULL : Arithmetic.sqlTypeOf(v));
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    @Override
    public String getLabel() {
        return getName() == null || getName().isEmpty() ? literal.toString() : getName();
    }
}
