/*
 * Encodes and decodes a structure of three parts in fixed order: a signed integer header, then two
 * AsnSequence parts. Encoding writes all three into an inner BitWriter, wraps them under the tag
 * set in the constructor, and appends the wrapped bytes to the caller's writer.
 */
package ObroVo;

class CompositeRecord extends ByteBlockBase {
	SignedIntField header;
	AsnSequence body;
	AsnSequence footer;

	public CompositeRecord() {
		this.header = new SignedIntField();
		this.body = new AsnSequence();
		this.footer = new AsnSequence();
		this.tag = 48;
	}

	@Override
	public void encode(BitWriter writer) throws AsnException {
		BitWriter inner = new BitWriter();
		this.header.encode(inner);
		this.body.encode(inner);
		this.footer.encode(inner);
		inner.wrap(this.tag);
		writer.write(inner.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] data1, int bytesRead1) {
		// Each part that comes back incomplete stops decoding and returns the offset reached, so
		// later parts are never read from partial input.
		int bytesRead2 = this.header.decode(data1, bytesRead1);
		if (!this.header.complete) {
			return bytesRead2;
		}
		bytesRead2 = this.body.decode(data1, bytesRead2);
		if (!this.body.complete) {
			return bytesRead2;
		}
		bytesRead2 = this.footer.decode(data1, bytesRead2);
		if (!this.footer.complete) {
			return bytesRead2;
		}
		return this.finishDecode(data1, bytesRead2);
	}
}
