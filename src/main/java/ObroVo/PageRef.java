package ObroVo;

/**
 * A reference to a cell of a MemoryPage; its address is the cell's index, and 0 stands for no
 * reference.
 */
class PageRef
{
	private final MemoryPage page;
	private final int index;

	public PageRef(MemoryPage page, int index)
	{
		this.page = page;
		this.index = index;
	}

	public long getAddress()
	{
		return index;
	}
}
