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

        String text = ValueFormatter.asString(objects[0], "\u0000");
        return text.length() > 0 ? (int) text.charAt(0) : 0;
    }
}
