package ObroVo;

class SignedIntField extends ByteBlockBase {
	int value;

	public SignedIntField() {
		encodedWidth = 2;
	}

	@Override
	public void encode(BitWriter writer) throws AsnException {
		writer.writeInt(value, encodedWidth);
	}

	@Override
	protected void decode() {
		if (this.dataLength > 4) {
			throw new AsnException(446, "Error decoding.");
		}
		// Sign-extend from the first byte
		value = (data[0] & 0x80) != 0 ? -1 : 0;
		for (int i = 0; i < this.dataLength; ++i) {
			value <<= 8;
			value |= data[i] & 0xff;
		}
	}
}
