/*
 * Callback with two methods: a coded message and a long value with an int.
 */
package ObroVo;

public interface RowCallback
{
	public void onMessage(int value1, String value2);
	public void onCount(long value1, int value2);
}
