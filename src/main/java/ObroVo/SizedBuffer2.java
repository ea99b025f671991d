/*
 * BufferedCodec created with size 8 and option bits 0xc0.
 */
package ObroVo;

public class SizedBuffer2 extends BufferedCodec
{
	public SizedBuffer2(Object source, Object handle)
	{
		super(source, handle, 8);

		setOptions(0xc0);
	}
}
