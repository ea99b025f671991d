/*
 * Callback receiving a pair of longs named numerator and denominator.
 */
package ObroVo;

public interface RangeListener
{
	public void onRange(long numerator, long denominator);
}
