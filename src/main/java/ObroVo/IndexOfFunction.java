package ObroVo;

import java.sql.Types;

/**
 * Implements the INDEXOF() scalar function.
 * 
 *
 */
public class IndexOfFunction extends ScalarFunction {
	// ////////////////////////////////////////////////////////////////////////////
	// Static data
	private final static StringHelper stringHelper = new StringHelper();

	// ////////////////////////////////////////////////////////////////////////////
	// PUBLIC SECTION
	/**
	 * Settor: Creates a new IndexOfFunction function.
	 */
	public IndexOfFunction() {
		super("INDEXOF", Types.INTEGER, 2, 3);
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
		// Validate args
		validateArguments(args);
		// Null check
		if (isNull(args[0]) || isNull(args[1])) {
			return null;
		}
		// Result
		String r = "";
		if (args.length == 2) {
			r = stringHelper.indexOf(converter.asString(args[0], (String) null),
					new String[] { converter.asString(args[1], (String) null) });
		} else {
			r = stringHelper.indexOf(converter.asString(args[0], (String) null),
					new String[] { converter.asString(args[1], (String) null),
							converter.asString(args[2], (String) null) });
		}
		return converter.toInt(r, -1);
	}
}
