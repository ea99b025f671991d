package ObroVo;

public class RtrimFunction extends ScalarFunction
{
	public RtrimFunction()
	{
		super("RTRIM", 12, 1, 1);
	}

	@Override
	public Object evaluate(SessionHolder sess, Object[] args) throws Exception
	{
		checkArgs(args);
		return StringUtils.rtrim(ValueFormatter.toText(args[0], (String)null));
	}
}
