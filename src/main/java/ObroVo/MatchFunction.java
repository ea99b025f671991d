/*
 * Takes exactly two parameters and returns the result of the shared static matcher on the first
 * one, with the second passed along with "1" and "0".
 */
package ObroVo;

public class MatchFunction extends FunctionBase implements AttributeResolver {
	private static final StringMatcher matcher = new StringMatcher();

	@Override
	public String evaluate(String[] params) throws ConnectorException2 {
		if (params.length != 2)
			throw Messages.create(StringUtils.getName(this), "Two parameters are required.",
					new Object[] {});
		return matcher.match(params[0], new String[] { params[1], "1", "0" });
	}
}
