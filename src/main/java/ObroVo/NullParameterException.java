/*
 * Argument error whose message names the parameter that was null.
 */
package ObroVo;

public class NullParameterException extends IllegalArgumentException {

	public NullParameterException(String parameterName) {
		super("Parameter " + parameterName + " cannot be null.");
	}

}
