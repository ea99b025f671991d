/*
 * Integer element that decodes up to four bytes as a big-endian signed int.
 */
package ObroVo;

class SignedIntField extends ByteBlockBase {
	int value;

	public SignedIntField() {
		tag = 2;
	}

	@Override
	public void encode(BitWriter writer) throws AsnException {
		writer.writeTaggedInteger(value, tag);
	}

	@Override
	protected void decodeBody() {
		if (this.length > 4) {
			throw new AsnException(446, "Error decoding.");
		}
		// Sign-extend from the first byte
		value = (data[0] & 0x80) != 0 ? -1 : 0;
		// Example: bytes FF 7F start from -1 and give 0xFFFFFF7F, which is -129.
		for (int i = 0; i < this.length; ++i) {
			value <<= 8;
			value |= data[i] & 0xff;
		}
	}
}
