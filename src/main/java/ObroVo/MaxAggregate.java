/*
 * MAX aggregate option whose evaluate returns the first argument, or null when none is given.
 */
package ObroVo;

class MaxAggregate extends AbstractFlagOption
{

	public MaxAggregate(boolean value)
	{
		super("MAX",-99,value);
	}

	@Override
	public Object evaluate(SessionHolder evaluator, Object arguments[])
		throws Exception
	{
		if(arguments != null && arguments.length > 0)
			return arguments[0];
		else
			return null;
	}
}
