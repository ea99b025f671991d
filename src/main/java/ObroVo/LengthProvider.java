/*
 * Exposes a single integer length through getLength.
 */
package ObroVo;

interface LengthProvider
{
  int getLength();
}
