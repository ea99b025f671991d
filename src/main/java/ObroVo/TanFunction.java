/*
 * Scalar TAN function with a DOUBLE result: a null argument gives null; otherwise the argument is
 * converted to double (0.0 as the fallback) and passed to Math.tan, which works in radians.
 */
package ObroVo;

import java.sql.Types;

public class TanFunction extends ScalarFunction {
	public TanFunction() {
		super("TAN", Types.DOUBLE, 1, 1);
	}

	@Override
	public Object evaluate(SessionHolder sessionHolder, Object[] args) throws Exception {
		validateArguments(args);
		return isNull(args[0]) ? null : toResult(Math.tan(ValueFormatter.toDouble(args[0], 0.0)));
	}
}
