/*
 * Public decoder fields: a nine-element int array that sets capacity, with head, tail, full, bits
 * and index.
 */
package ObroVo;

class DecoderState
{
	public int head;
	public int tail;
	public int capacity;
	public boolean full;
	public int slots[];

	public int bits;
	public int index;

	DecoderState()
	{
		slots = new int[9];
		capacity = slots.length;
	}
}
