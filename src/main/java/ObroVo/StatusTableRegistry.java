package ObroVo;

/**
 * Holds the status table that replications record their runs in.
 */
class StatusTableRegistry
{
	private static volatile Evaluator current;

	public static Evaluator getCurrent()
	{
		return current;
	}

	public static void setCurrent(Evaluator table)
	{
		current = table;
	}
}
