/*
 * Points at one position in a MemoryPage and reads or writes three slots relative to it: a short
 * at offset, a short at offset + 1, and a page reference stored as a long at offset + 2.
 */
package ObroVo;

class PageCursor
{
	private MemoryPage page;
	int offset;

	public PageCursor(MemoryPage page, int offset)
	{
		this.page = page;
		this.offset = offset;
	}

	public PageCursor copy()
	{
		return new PageCursor(page, offset);
	}

	public short readShort()
	{
		return (short) page.readChar(offset);
	}

	public void writeShort(short value)
	{
		page.writeChar(offset, (char) value);
	}

	public short readNextShort()
	{
		return (short) page.readChar(offset + 1);
	}

	public void writeNextShort(short value)
	{
		page.writeChar(offset + 1, (char) value);
	}

	public void addToNextShort(short value)
	{
		// Short arithmetic wraps, so 32767 plus 1 stores -32768.
		writeNextShort((short) (readNextShort() + value));
	}

	public PageRef readReference()
	{
		// A stored 0 stands for no reference and yields null; writeReference stores 0 for null,
		// keeping the two methods symmetric.
		int index = (int) page.readLong(offset + 2);

		return index == 0 ? null : new PageRef(page, index);
	}

	public void writeReference(PageRef ref)
	{
		page.writeLong(offset + 2, ref == null ? 0L : ref.getAddress());
	}

	public PageView toView()
	{
		return new PageView(page, offset);
	}
}
