package ObroVo;

class SequencedCodec extends ByteBlockBase {
	DefaultSubtype    firstCodec  = new DefaultSubtype();
	BaseScriptable   secondCodec = new BaseScriptable();

	public SequencedCodec() {
		blockSize = 48;
	}

	@Override
	public void encodeTo(BitWriter writer) throws AsnException {
		BitWriter block = new BitWriter();

		firstCodec.encode(block);
		secondCodec.encode(block);

		block.writePadding(blockSize);

		writer.writeBytes(block.toBytes());
	}

	@Override
	protected int decodeField(byte[] data, int index) {
		int bits_read = firstCodec.decode(data, index);
		if (!firstCodec.complete)
			return bits_read;

		bits_read = secondCodec.decode(data, bits_read);
		if (!secondCodec.complete)
			return bits_read;

		return decodeRemainder(data, bits_read);
	}
}
