/*
 * Receives data along with an integer type that classifies it.
 */
package ObroVo;

public interface LogSink2
{
	public void write(int type, String data);
}
