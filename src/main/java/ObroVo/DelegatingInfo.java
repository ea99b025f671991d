package ObroVo;

class DelegatingInfo extends ChainNode
{
	private Connection3 delegate;

	public DelegatingInfo(Connection3 delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public String getName()
	{
		return delegate.getName();
	}

	@Override
	public String getDescription()
	{
		return delegate.getDescription();
	}

	@Override
	public int getKind()
	{
		return 1;
	}

	@Override
	public Connection3 getParent()
	{
		return delegate;
	}

	@Override
	public Connection3 getOwner()
	{
		return delegate;
	}
}
