/*
 * Reports a static counter, so every instance returns the same value.
 */
package ObroVo;

public class SharedCounter implements Countable
{
	/**
	 * Static and package-visible; any change to it is seen by all instances.
	 */
	static int counter = 0;

	@Override
	public int getCount()
	{
		return counter;
	}
}
