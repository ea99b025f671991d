/*
 * Encodes and decodes a tagged sequence of three parts: a signed integer, an object identifier and
 * an inner tagged element. Encoding writes the three parts into a scratch writer, wraps them with
 * the sequence tag and copies the bytes out. Decoding reads them in the same order and stops at
 * the first incomplete part, returning the offset reached so far.
 */
package ObroVo;

class SequenceEncoder extends ByteBlockBase {
	SignedIntField firstComponent = new SignedIntField();
	ObjectIdentifier secondComponent = new ObjectIdentifier();
	SequenceElement thirdComponent;

	public SequenceEncoder() {
		tag = 48;
		thirdComponent = new SequenceElement();
		thirdComponent.setTag(128);
	}

	/**
	 * The inner element is built from the given tag set and tagged 160, while the default
	 * constructor uses 128.
	 */
	public SequenceEncoder(ByteBlockBase tagSet) {
		tag = 48;
		thirdComponent = new SequenceElement(tagSet);
		thirdComponent.setTag(160);
	}

	@Override
	public void encode(BitWriter out) throws AsnException {
		BitWriter helper = new BitWriter();
		firstComponent.encode(helper);
		secondComponent.encode(helper);
		thirdComponent.encode(helper);
		helper.wrap(tag);
		out.write(helper.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] bs, int position) {
		int offset = firstComponent.decode(bs, position);
		if (!firstComponent.complete) {
			return offset;
		} else {
			offset = secondComponent.decode(bs, offset);
			if (!secondComponent.complete) {
				return offset;
			} else {
				offset = thirdComponent.decode(bs, offset);
				// finishDecode runs only after all three parts have been read in full.
				return !thirdComponent.complete ? offset : finishDecode(bs, offset);
			}
		}
	}
}
