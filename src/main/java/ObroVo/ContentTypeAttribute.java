package ObroVo;

class ContentTypeAttribute extends ByteBlockBase {
	ObjectIdentifier objectId = new ObjectIdentifier();
	PrefixedSection valueSequence = new PrefixedSection(0xA0);

	public ContentTypeAttribute() {
		tag = 0x30;
	}

	@Override
	public void encode(AsnOutput writer) throws AsnException {
		AsnOutput data = new AsnOutput();

		objectId.encodeTo(data);
		valueSequence.encode(data);

		data.encloseWith(tag);
		writer.write(data.toByteArray());
	}

	@Override
	protected int decode(byte[] string, int pos) {
		pos = objectId.parse(string, pos);
		if (!objectId.succeeded) {
			return pos;
		}

		if (objectId.oid.equals("1.3.6.1.4.1.311.20.2.3")) {
			pos = valueSequence.decodeWith(string, pos, new PrincipalNameValue());
			if (!valueSequence.succeeded) {
				return pos;
			}
		} else if (objectId.oid.equals("1.3.6.1.4.1.311.25.1")) {
			pos = valueSequence.decodeWith(string, pos, new ObjectGuidValue());
			if (!valueSequence.succeeded) {
				return pos;
			}
		} else {
			new AsnException(0xE0, "Unrecognized Content-Type object identifier " + objectId.oid);
		}

		return finishDecode(string, pos);
	}
}
