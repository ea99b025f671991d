/*
 * Implements the one-argument CHAR_LENGTH scalar function, which returns an integer.
 */
package ObroVo;

import java.sql.Types;

public class CharLengthFunction extends ScalarFunction
{
	public CharLengthFunction()
	{
		super("CHAR_LENGTH", Types.INTEGER, 1, 1);
	}

	@Override
	public Object evaluate(SessionHolder conn, Object[] args) throws Exception
	{
		validateArguments(args);

		// return the length either in bytes or characters.
		if (args[0] instanceof String)
		{
			// Strings are counted in Java chars, so a supplementary character counts as two.
			return ((String) args[0]).length();
		}
		else
		{
			// Non-string values are measured by OctetLengthFunction instead.
			return new OctetLengthFunction().evaluate(conn,args);
		}
	}
}
