package ObroVo;

/**
 * Implements the MOD() scalar function.
 *
 */
public class ModFunction extends ScalarFunction {
	// ////////////////////////////////////////////////////////////////////////
	// PUBLIC SECTION
	/**
	 * Settor: Creates a new ModFunction function.
	 */
	public ModFunction() {
		super("MOD", -99, 2, 2);
	}

	/**
	 * Evaluates the function.
	 * 
	 * @param session
	 *            Session.
	 * @param args
	 *            Function arguments.
	 * @return Function result.
	 */
	@Override
	public Object evaluate(SessionHolder session, Object[] args) throws Exception {
		// Validate arguments
		validateArguments(args);
		// Null check
		if (isNull(args[0]) || isNull(args[1])) {
			return null;
		}
		// To double
		if (args[0] instanceof Double || args[1] instanceof Double) {
			return converter.toDouble(args[0], 0.0)
					% converter.toDouble(args[1], 0.0);
		}
		// To float
		if (args[0] instanceof Float || args[1] instanceof Float) {
			return converter.toFloat(args[0], 0.0F)
					% converter.toFloat(args[1], 0.0F);
		}
		// To long
		if (args[0] instanceof Long || args[1] instanceof Long) {
			return converter.toLong(args[0], 0L)
					% converter.toLong(args[1], 0L);
		}
		// To short
		if (args[0] instanceof Short && args[1] instanceof Short) {
			return converter.toShort(args[0], (short) 0)
					% converter.toShort(args[1], (short) 0);
		}
		// To int
		return converter.toInt(args[0], 0) % converter.toInt(args[1], 0);
	}
}
