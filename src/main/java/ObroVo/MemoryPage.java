package ObroVo;

/**
 * A page of memory addressed in 16-bit cells: a char takes one cell, a long four, the high
 * cell first.
 */
class MemoryPage
{
	private final char[] cells;

	public MemoryPage(int size)
	{
		this.cells = new char[size];
	}

	public char readChar(int offset)
	{
		return cells[offset];
	}

	public void writeChar(int offset, char value)
	{
		cells[offset] = value;
	}

	public long readLong(int offset)
	{
		long value = 0;
		for (int i = 0; i < 4; i++)
		{
			value = (value << 16) | cells[offset + i];
		}
		return value;
	}

	public void writeLong(int offset, long value)
	{
		for (int i = 3; i >= 0; i--)
		{
			cells[offset + i] = (char) value;
			value >>>= 16;
		}
	}
}
