package ObroVo;

import java.math.BigDecimal;

/**
 * Reads the text of a constant expression for the EXPR function: numbers, 'text' literals
 * (a doubled quote stands for a quote), NULL, TRUE and FALSE, parentheses, unary minus and the
 * operators * / % (strongest), + - ||, then &amp; (weakest). The result is a tree whose value
 * ExpressionEvaluator computes.
 */
public class ExpressionParser
{
	/**
	 * A parsed expression.
	 */
	public interface Node
	{
		/**
		 * The value of the expression; constant expressions need no context (null).
		 */
		Object evaluate(Object context) throws ConnectorException2;
	}

	private final String text;

	private int pos;

	private ExpressionParser(String text)
	{
		this.text = text;
	}

	public static Node parse(String text) throws ExpressionSyntaxException
	{
		ExpressionParser parser = new ExpressionParser(text);
		Node node = parser.parseAnd();
		parser.skipBlanks();
		if (parser.pos < text.length())
			throw parser.error("Unexpected character '" + text.charAt(parser.pos) + "'.");
		return node;
	}

	private Node parseAnd() throws ExpressionSyntaxException
	{
		Node left = parseSum();
		while (accept("&"))
			left = binary(BinaryOperator.BITWISE_AND, left, parseSum());
		return left;
	}

	private Node parseSum() throws ExpressionSyntaxException
	{
		Node left = parseProduct();
		while (true)
		{
			if (accept("||"))
				left = binary(BinaryOperator.CONCAT, left, parseProduct());
			else if (accept("+"))
				left = binary(BinaryOperator.PLUS, left, parseProduct());
			else if (accept("-"))
				left = binary(BinaryOperator.MINUS, left, parseProduct());
			else
				return left;
		}
	}

	private Node parseProduct() throws ExpressionSyntaxException
	{
		Node left = parseUnary();
		while (true)
		{
			if (accept("*"))
				left = binary(BinaryOperator.MULTIPLY, left, parseUnary());
			else if (accept("/"))
				left = binary(BinaryOperator.DIVIDE, left, parseUnary());
			else if (accept("%"))
				left = binary(BinaryOperator.MODULO, left, parseUnary());
			else
				return left;
		}
	}

	private Node parseUnary() throws ExpressionSyntaxException
	{
		if (accept("-"))
			return binary(BinaryOperator.MINUS, constant(Long.valueOf(0)), parseUnary());
		if (accept("+"))
			return parseUnary();
		return parsePrimary();
	}

	private Node parsePrimary() throws ExpressionSyntaxException
	{
		skipBlanks();
		if (this.pos >= this.text.length())
			throw error("Unexpected end of the expression.");
		char c = this.text.charAt(this.pos);
		if (c == '(')
		{
			this.pos++;
			Node inner = parseAnd();
			if (!accept(")"))
				throw error("')' expected.");
			return inner;
		}
		if (c == '\'')
			return constant(readString());
		if (Character.isDigit(c) || c == '.')
			return constant(readNumber());
		if (Character.isLetter(c))
		{
			int start = this.pos;
			while (this.pos < this.text.length() && Character.isLetterOrDigit(this.text.charAt(this.pos)))
				this.pos++;
			String word = this.text.substring(start, this.pos);
			if (word.equalsIgnoreCase("NULL"))
				return constant(null);
			if (word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE"))
				return constant(Boolean.valueOf(word));
			this.pos = start;
			throw error("Unknown name '" + word + "'.");
		}
		throw error("Unexpected character '" + c + "'.");
	}

	private String readString() throws ExpressionSyntaxException
	{
		StringBuilder sb = new StringBuilder();
		int start = this.pos++;
		while (this.pos < this.text.length())
		{
			char c = this.text.charAt(this.pos++);
			if (c != '\'')
				sb.append(c);
			else if (this.pos < this.text.length() && this.text.charAt(this.pos) == '\'')
				sb.append(this.text.charAt(this.pos++));
			else
				return sb.toString();
		}
		this.pos = start;
		throw error("Unterminated string literal.");
	}

	private Object readNumber() throws ExpressionSyntaxException
	{
		int start = this.pos;
		while (this.pos < this.text.length() && (Character.isDigit(this.text.charAt(this.pos)) || this.text.charAt(this.pos) == '.'))
			this.pos++;
		if (this.pos < this.text.length() && (this.text.charAt(this.pos) == 'e' || this.text.charAt(this.pos) == 'E'))
		{
			this.pos++;
			if (this.pos < this.text.length() && (this.text.charAt(this.pos) == '+' || this.text.charAt(this.pos) == '-'))
				this.pos++;
			while (this.pos < this.text.length() && Character.isDigit(this.text.charAt(this.pos)))
				this.pos++;
		}
		String number = this.text.substring(start, this.pos);
		try
		{
			BigDecimal value = new BigDecimal(number);
			if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0)
				return Long.valueOf(value.longValueExact());
			return Double.valueOf(value.doubleValue());
		}
		catch (ArithmeticException | NumberFormatException e)
		{
			this.pos = start;
			throw error("Invalid number '" + number + "'.");
		}
	}

	private boolean accept(String token)
	{
		skipBlanks();
		if (this.text.startsWith(token, this.pos))
		{
			this.pos += token.length();
			return true;
		}
		return false;
	}

	private void skipBlanks()
	{
		while (this.pos < this.text.length() && Character.isWhitespace(this.text.charAt(this.pos)))
			this.pos++;
	}

	private ExpressionSyntaxException error(String message)
	{
		return new ExpressionSyntaxException(message, this.pos + 1);
	}

	private static Node constant(final Object value)
	{
		return new Node()
		{
			@Override
			public Object evaluate(Object context)
			{
				return value;
			}
		};
	}

	private static Node binary(final BinaryOperator operator, final Node left, final Node right)
	{
		return new Node()
		{
			@Override
			public Object evaluate(Object context) throws ConnectorException2
			{
				BoundParameter l = new BoundParameter(java.sql.Types.OTHER, left.evaluate(context), null);
				BoundParameter r = new BoundParameter(java.sql.Types.OTHER, right.evaluate(context), null);
				return ExpressionEvaluator.evaluate(operator, l, r).getValue();
			}
		};
	}
}
