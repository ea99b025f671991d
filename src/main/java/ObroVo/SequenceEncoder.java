package ObroVo;

class SequenceEncoder extends ByteBlockBase {
	IntegerElement firstComponent = new IntegerElement();
	OidElement secondComponent = new OidElement();
	SequenceElement thirdComponent;

	public SequenceEncoder() {
		tag = 48;
		thirdComponent = new SequenceElement();
		thirdComponent.setTag(128);
	}

	public SequenceEncoder(TagSet tagSet) {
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
		helper.wrapWithTag(tag);
		out.write(helper.toByteArray());
	}

	@Override
	protected int decodeElements(byte[] bs, int position) {
		int offset = firstComponent.decode(bs, position);
		if (!firstComponent.decoded) {
			return offset;
		} else {
			offset = secondComponent.decode(bs, offset);
			if (!secondComponent.decoded) {
				return offset;
			} else {
				offset = thirdComponent.decode(bs, offset);
				return !thirdComponent.decoded ? offset : decodeRemaining(bs, offset);
			}
		}
	}
}
