/*
 * Wraps a NamedNode as a kind-1 node that reports the wrapped node's name and description and
 * returns it as both parent and owner.
 */
package ObroVo;

class DelegatingInfo extends ChainNode
{
	private NamedNode delegate;

	public DelegatingInfo(NamedNode delegate)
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
	public NamedNode getParent()
	{
		return delegate;
	}

	@Override
	public NamedNode getOwner()
	{
		return delegate;
	}
}
