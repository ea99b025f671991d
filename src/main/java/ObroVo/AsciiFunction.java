package ObroVo;

import java.sql.Types;

/**
 * Implementation of the `ASCII` function that returns the code of the first character of its argument.
 */
public class AsciiFunction extends ScalarFunction {
	public AsciiFunction() {
		super("ASCII", Types.INTEGER, 1, 1);
	}

	@Override
	public Object evaluate(SessionHolder session, Object[] objects) throws Exception {
        validateArguments(objects);

        if (isNull(objects[0]))
        	return null;

        String arg0 = ValueFormatter.asString(objects[0], "\u0000");
        return arg0.length() > 0 ? (int) arg0.charAt(0) : 0;
    }
}
