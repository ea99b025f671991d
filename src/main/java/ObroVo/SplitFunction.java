package ObroVo;

import java.sql.Types;

/**
 * Implements the SPLIT() scalar function.
 * 
 *
 */
public class SplitFunction extends ScalarFunction {
	// ////////////////////////////////////////////////////////////////////////
	// PUBLIC SECTION
	/**
	 * Settor: Creates a new SplitFunction function.
	 */
	public SplitFunction() {
		super("SPLIT", Types.VARCHAR, 3, 3);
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
		if (isNull(args[0]) || isNull(args[1]) || isNull(args[2])) {
			return null;
		}
		// Get source
		String source = converter.asString(args[0], (String) null);
		// Get delimiter
		String delimiter = converter.asString(args[1], (String) null);
		if (StringUtils.isEmpty(delimiter)) {
			return null;
		}
		// Get index
		int index = converter.toInt(args[2], 1);
		// Split
		String[] parts = StringUtils.split(source, delimiter.charAt(0));
		// Get position: negative counts from the end, positive is one-based
		if (index < 0) {
			index = index + parts.length;
		} else {
			index--;
		}
		// Check index
		if (index < 0 || index >= parts.length) {
			return null;
		}
		return parts[index];
	}
}
