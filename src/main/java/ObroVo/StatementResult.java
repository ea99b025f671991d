package ObroVo;

/**
 * A result that the reading of a statement part yields: its kind and the name it is known by
 * (null for none).
 */
public class StatementResult
{
	private final StatementResultType type;
	private final String name;

	public StatementResult(StatementResultType type, String name)
	{
		this.type = type;
		this.name = name;
	}

	public StatementResultType getType()
	{
		return this.type;
	}

	public String getName()
	{
		return this.name;
	}
}
