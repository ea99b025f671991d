/*
 * Declares info, warning, error and debug logging, plus logAt, which takes a numeric area.
 */
package ObroVo;

public interface MessageLogger
{
	void info(String message);

	void warning(String message);

	void logAt(int area, String message);

	void error(String message);

	void debug(String message);

}
