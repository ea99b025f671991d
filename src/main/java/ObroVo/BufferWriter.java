package ObroVo;

/**
 * Writes data into a fixed-size buffer.
 * 
 *
 */
public class BufferWriter {
	// ////////////////////////////////////////////////////////////////////////////
	// Instance data
	private byte[] buffer;
	private int position;
	private BufferOwner owner;

	// //////////////////////////////////////////////////////////////////////////
	// PUBLIC SECTION
	/**
	 * Creates a new Buffer writer with the specified buffer size.
	 * 
	 * @param size
	 *            Buffer size.
	 * @param owner
	 *            Buffer owner.
	 */
	public BufferWriter(int size, BufferOwner owner) {
		this.buffer = new byte[size];
		this.position = 0;
		this.owner = owner;
	}

	/**
	 * Gets the stream buffer.
	 * 
	 * @return Stream buffer.
	 */
	public byte[] getBuffer() {
		return this.buffer;
	}

	/**
	 * Gets the buffer position.
	 * 
	 * @return Buffer position.
	 */
	public int getPosition() {
		return this.position;
	}

	/**
	 * Gets the buffer size.
	 * 
	 * @return Buffer size.
	 */
	public int getCapacity() {
		return this.buffer.length;
	}

	/**
	 * Writes to the buffer.
	 * 
	 * @param data
	 *            Data to write.
	 * @param startIndex
	 *            Start index.
	 * @param length
	 *            Length to write.
	 */
	public void write(byte[] data, int startIndex, int length) throws Exception {
		// Check buffer
		if (this.getPosition() + length > this.getCapacity()) {
			throw new Exception("Buffer size is not enough.");
		}
		// Write bytes
		System.arraycopy(data, startIndex, this.buffer, this.position, length);
		this.position += length;
	}
}
