/*
 * A first-in, first-out byte queue: write copies each slice into its own chunk at the end of a
 * linked list, and read drains bytes from the front chunks, dropping each chunk once it is fully
 * used. size keeps the count of unread bytes across both.
 */
package ObroVo;

class ChunkedByteBuffer {
	private NodeList chunks = new NodeList();
	private int size = 0;
	private BufferedOutput output = new BufferedOutput();

	public int available() {
		return size;
	}

	public byte[] read(int length) {
		int toRead = length;
		output.reset();
		NodeList.Node node = chunks.getFirst();
		while (toRead > 0 && node != null) {
			Chunk chunk = (Chunk)node.value;
			int count = Math.min(chunk.bytes.length - chunk.position, toRead);
			output.writeRange(chunk.bytes, chunk.position, chunk.position + count);
			chunk.position += count;
			toRead -= count;

			if (chunk.position == chunk.bytes.length) {
				NodeList.Node prev = node;
				node = node.next;
				chunks.remove(prev);
			} else
				break;
		}

		// Subtracts what was actually copied, which is less than length when the queue held fewer
		// bytes than asked for.
		size -= output.length();

		if (output.getBuffer().length == length)
			return output.getBuffer();
		else
			return output.toByteArray();
	}

	public void write(byte[] bytes, int offset, int length) {
		Chunk chunk = new Chunk();
		chunk.bytes = new byte[length];
		// The bytes are copied, so the caller may reuse its array after write returns.
		System.arraycopy(bytes, offset, chunk.bytes, 0, length);
		chunks.add(chunk);
		size += length;
	}

	class Chunk {
		public byte[] bytes;
		public int position;
	}
}
