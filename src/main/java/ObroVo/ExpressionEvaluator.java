package ObroVo;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Computes the binary operators of the EXPR function and of expression text (see
 * ExpressionParser) with SQL rules: an operation with NULL gives NULL, numbers (and text that
 * holds a number) are computed exactly, whole numbers stay whole (also in division), + joins
 * text that is not numeric and adds days to a date. As a formatter it evaluates its value as an
 * expression.
 */
public class ExpressionEvaluator extends FunctionBase
{
	/**
	 * The value of the expression text, e.g. "(1 + 2) * 3" gives "9".
	 */
	@Override
	public String evaluate(String expression, String[] params) throws ConnectorException2
	{
		if (StringUtils.isEmpty(expression))
			return expression;
		Object result = ExpressionParser.parse(expression).evaluate(null);
		return result == null ? null : ValueFormatter.asString(result, null);
	}

	public static BoundParameter evaluate(BinaryOperator operator, BoundParameter left, BoundParameter right) throws ConnectorException2
	{
		if (isNull(left) || isNull(right))
			return new BoundParameter(DataType.NULL, null);
		if (operator == BinaryOperator.CONCAT)
			return new BoundParameter(DataType.STRING, left.getString("") + right.getString(""));
		if (operator == BinaryOperator.PLUS)
		{
			if (left.getDataType() == DataType.DATETIME && toNumber(right) != null)
				return addDays(left, toNumber(right));
			if (right.getDataType() == DataType.DATETIME && toNumber(left) != null)
				return addDays(right, toNumber(left));
			if (toNumber(left) == null || toNumber(right) == null)
				return new BoundParameter(DataType.STRING, left.getString("") + right.getString(""));
		}
		else if (operator == BinaryOperator.MINUS && left.getDataType() == DataType.DATETIME && toNumber(right) != null)
		{
			return addDays(left, toNumber(right).negate());
		}
		BigDecimal a = toNumber(left);
		BigDecimal b = toNumber(right);
		if (a == null || b == null)
			throw Messages.create("Function", "The operator {0} needs numeric values, not [{1}] and [{2}].",
					new Object[] { operator, left.getString(""), right.getString("") });
		boolean whole = isWhole(left) && isWhole(right);
		BigDecimal result;
		switch (operator)
		{
			case PLUS:
				result = a.add(b);
				break;
			case MINUS:
				result = a.subtract(b);
				break;
			case MULTIPLY:
				result = a.multiply(b);
				break;
			case DIVIDE:
				checkDivisor(b);
				result = whole ? new BigDecimal(a.toBigInteger().divide(b.toBigInteger())) : a.divide(b, MathContext.DECIMAL64);
				break;
			case MODULO:
				checkDivisor(b);
				result = a.remainder(b);
				break;
			case BITWISE_AND:
				if (!whole)
					throw Messages.create("Function", "The operator & needs whole numbers.", new Object[0]);
				result = BigDecimal.valueOf(a.longValue() & b.longValue());
				break;
			default:
				throw Messages.create("Function", "The operator {0} is not supported.", new Object[] { operator });
		}
		Object value = whole ? (Object) Long.valueOf(result.longValueExact()) : (Object) Double.valueOf(result.doubleValue());
		return new BoundParameter(DataType.NUMBER, value);
	}

	private static boolean isNull(BoundParameter p)
	{
		return p == null || p.getDataType() == DataType.NULL || p.getValue() == null;
	}

	/**
	 * The number of a numeric value or of text that holds one, else null.
	 */
	private static BigDecimal toNumber(BoundParameter p)
	{
		Object value = p.getValue();
		if (value instanceof BigDecimal)
			return (BigDecimal) value;
		if (value instanceof Double || value instanceof Float)
			return BigDecimal.valueOf(((Number) value).doubleValue());
		if (value instanceof Number)
			return BigDecimal.valueOf(((Number) value).longValue());
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		if (p.getDataType() == DataType.DATETIME || p.getDataType() == DataType.BINARY)
			return null;
		try
		{
			return new BigDecimal(p.getString("").trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * True for integer values and for text of a whole number.
	 */
	private static boolean isWhole(BoundParameter p)
	{
		Object value = p.getValue();
		if (value instanceof Double || value instanceof Float)
			return false;
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).scale() <= 0;
		if (value instanceof Number || value instanceof Boolean)
			return true;
		String text = p.getString("");
		return text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0;
	}

	private static void checkDivisor(BigDecimal b) throws ConnectorException2
	{
		if (b.signum() == 0)
			throw Messages.create("Function", "Divide by zero error encountered.", new Object[0]);
	}

	private static BoundParameter addDays(BoundParameter date, BigDecimal days)
	{
		DateValue value = (DateValue) date.asDate(null).clone();
		long millis = days.multiply(BigDecimal.valueOf(86400000L)).longValue();
		value.addDays((int) (millis / 86400000L));
		value.addSeconds((int) ((millis % 86400000L) / 1000L));
		return new BoundParameter(DataType.DATETIME, value);
	}
}
