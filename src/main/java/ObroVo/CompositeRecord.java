package ObroVo;

class CompositeRecord extends ByteBlockBase {
	HeaderCodec header;
	AsnSequence body;
	FooterCodec footer;

	public CompositeRecord() {
		this.header = new HeaderCodec();
		this.body = new AsnSequence();
		this.footer = new FooterCodec();
		this.encodedWidth = 48;
	}

	@Override
	public void encode(BitWriter writer) throws AsnException {
		BitWriter inner = new BitWriter();
		this.header.encode(inner);
		this.body.encode(inner);
		this.footer.encode(inner);
		inner.writeTag(this.encodedWidth);
		writer.writeBytes(inner.toByteArray());
	}

	@Override
	protected int decodeFrom(byte[] data1, int bytesRead1) {
		int bytesRead2 = this.header.parse(data1, bytesRead1);
		if (!this.header.decoded) {
			return bytesRead2;
		}
		bytesRead2 = this.body.parse(data1, bytesRead2);
		if (!this.body.decoded) {
			return bytesRead2;
		}
		bytesRead2 = this.footer.parse(data1, bytesRead2);
		if (!this.footer.decoded) {
			return bytesRead2;
		}
		return this.decodeEnd(data1, bytesRead2);
	}
}
