package ObroVo;

/*
 * An HTTP/3 DATA frame (type 0): its payload is a piece of the message body.
 */
class DataFrame extends Frame
{
	public DataFrame()
	{
		type = 0L;
	}

	@Override
	public String toString()
	{
		return "[Http3.Data] Length(" + payload.length + ")";
	}
}
