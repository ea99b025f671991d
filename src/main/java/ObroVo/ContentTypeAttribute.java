/*
 * Encodes and decodes an ASN.1 SEQUENCE (tag 0x30) holding an object identifier followed by a
 * [0]-tagged value, whose decoder is chosen by that identifier.
 */
package ObroVo;

class ContentTypeAttribute extends ByteBlockBase {
	ObjectIdentifier objectId = new ObjectIdentifier();
	PrefixedSection valueSequence = new PrefixedSection(0xA0);

	public ContentTypeAttribute() {
		tag = 0x30;
	}

	@Override
	public void encode(BitWriter writer) throws AsnException {
		BitWriter data = new BitWriter();

		objectId.encode(data);
		valueSequence.encode(data);

		data.wrap(tag);
		writer.write(data.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] string, int pos) {
		// When the input ends before the identifier is complete, decoding stops and returns the
		// current position; the value below is handled the same way.
		pos = objectId.decode(string, pos);
		if (!objectId.complete) {
			return pos;
		}

		if (objectId.oid.equals("1.3.6.1.4.1.311.20.2.3")) {
			pos = valueSequence.decodeWith(string, pos, new PrincipalNameValue());
			if (!valueSequence.complete) {
				return pos;
			}
		} else if (objectId.oid.equals("1.3.6.1.4.1.311.25.1")) {
			pos = valueSequence.decodeWith(string, pos, new BaseScriptable());
			if (!valueSequence.complete) {
				return pos;
			}
		} else {
			// Any identifier other than the two above is rejected with an exception rather than
			// skipped.
			throw new AsnException(0xE0, "Unrecognized Content-Type object identifier " + objectId.oid);
		}

		return finishDecode(string, pos);
	}
}
