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
		validateArguments(args);
		return StringUtils.rtrim(ValueFormatter.asString(args[0], (String)null));
	}
}
