package ObroVo;

/*
 * Base of a protocol's default settings: a set of option bits and a count, which the subclass
 * sets with configure.
 */
class ProtocolBase
{
	private int options = 0;
	private int count = 0;

	protected void configure(int options, int count)
	{
		this.options = options;
		this.count = count;
	}

	public int getOptions()
	{
		return options;
	}

	public boolean isEnabled(int option)
	{
		return (options & option) == option;
	}

	public int getCount()
	{
		return count;
	}
}
