/*
 * Encodes two member codecs in order into one block, wraps it with this codec's tag and writes it
 * out. Decoding reads the first member, then the second from where it stopped, and finishes only
 * once both report complete.
 */
package ObroVo;

class SequencedCodec extends ByteBlockBase {
	DefaultSubtype    firstCodec  = new DefaultSubtype();
	BaseScriptable   secondCodec = new BaseScriptable();

	public SequencedCodec() {
		tag = 48;
	}

	@Override
	public void encode(BitWriter writer) throws AsnException {
		BitWriter block = new BitWriter();

		firstCodec.encode(block);
		secondCodec.encode(block);

		block.wrap(tag);

		writer.write(block.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] data, int index) {
		int bits_read = firstCodec.decode(data, index);
		if (!firstCodec.complete)
			return bits_read;

		bits_read = secondCodec.decode(data, bits_read);
		if (!secondCodec.complete)
			return bits_read;

		return finishDecode(data, bits_read);
	}
}
