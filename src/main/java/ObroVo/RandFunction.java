/*
 * RAND scalar function taking zero or one argument. Without an argument it returns Math.random();
 * with a seed it builds a new Random from that seed, so the same seed gives the same double on
 * every call.
 */
package ObroVo;

import java.sql.Types;
import java.util.Random;

public class RandFunction extends ScalarFunction
{
	public RandFunction()
	{
		super("RAND", Types.DOUBLE, 0, 1);
	}

	@Override
	public Object evaluate(SessionHolder session, Object[] args) throws Exception
	{
		validateArguments(args);

		if (args.length == 0)
			return this.nextRandomNow();
		else
			return this.randomFromSeed(converter.toLong(args[0], 0));
	}
	
	@Override
	public boolean isDeterministic()
	{
		return false;
	}

	private double nextRandomNow()
	{
		return Math.random();
	}

	private double randomFromSeed(long seed)
	{
		Random rand = new Random(seed);
		return rand.nextDouble();
	}
}
