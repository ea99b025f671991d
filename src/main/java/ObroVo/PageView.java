package ObroVo;

/**
 * A read-only view of a MemoryPage from a cell on: index 0 of the view is that cell.
 */
class PageView
{
	private final MemoryPage page;
	private final int offset;

	public PageView(MemoryPage page, int offset)
	{
		this.page = page;
		this.offset = offset;
	}

	public char readChar(int index)
	{
		return page.readChar(offset + index);
	}
}
