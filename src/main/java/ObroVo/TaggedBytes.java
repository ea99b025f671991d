/*
 * Pairs an int tag with a byte payload, written as tag, then length, then payload bytes; the
 * reader constructor reads them in that same order.
 */
package ObroVo;

class TaggedBytes {
	public int tag = 0;
	public byte[] payload = TextConstants.EMPTY_BYTES;

	TaggedBytes(HeaderBlock reader) {
		tag = reader.readInt();
		payload = reader.readBytes(reader.readInt());

	}

	public TaggedBytes() {
		tag = 0;
	}

	public TaggedBytes(int tag, byte[] payload) {
		this.tag = tag;
		this.payload = payload;
	}

	public byte[] encode() {
		ByteOutput baos = new ByteOutput();

		baos.writeInt(tag);
		// A null payload is written as length zero with no bytes following.
		int length = payload == null ? 0 : payload.length;

		baos.writeInt(length);
		if (length > 0) {
			baos.writeBytes(payload);
		}
		return baos.toByteArray();
	}
}
