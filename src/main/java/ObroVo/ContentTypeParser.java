/*
 * Encodes and decodes a tagged sequence holding an object identifier, a body section prefixed with
 * tag 160, and an optional trailing part tagged 49. Decoding reads the identifier first and uses
 * its value to choose which codec parses the body. It then peeks at the next tag to decide whether
 * the trailing part is there.
 */
package ObroVo;

class ContentTypeParser extends ByteBlockBase {

    ObjectIdentifier contentType;
    PrefixedSection contentBody;

    OptionalTagged paddingReader;
    private boolean paddingChecked;

    public ContentTypeParser() {

        this.contentType = new ObjectIdentifier();
        // The body is always wrapped in a section with prefix tag 160; the trailing reader's tag
        // is set to 49 just before it is encoded.
        this.contentBody = new PrefixedSection(160);

        this.paddingReader = new OptionalTagged();
        this.paddingChecked = false;

        this.tag = 48;

    }

    @Override
    public void encode(BitWriter aWriter) throws AsnException {

        BitWriter localWriter = new BitWriter();
        this.contentType.encode(localWriter);
        this.contentBody.encode(localWriter);

        if (this.paddingReader.isPresent()) {
            this.paddingReader.setTag(49);
            this.paddingReader.encode(localWriter);
        }

        localWriter.wrap(this.tag);
        aWriter.write(localWriter.toByteArray());

    }

    @Override
    protected int decodeContent(byte[] aBuffer, int startPos) {

        startPos = this.contentType.decode(aBuffer, startPos);
        if (!this.contentType.complete) {
            return startPos;
        }

        Object localExtractor = null;
        // The identifier string picks the body codec: three exact values (shrouded key, certificate
        // and secret bags) are read, each bag value kept whole as a SEQUENCE.
        if (this.contentType.oid.equals("1.2.840.113549.1.12.10.1.2")) {
            startPos = this.contentBody.decodeWith(aBuffer, startPos, new AsnSequence());
            if (!this.contentBody.complete) {
                return startPos;
            }
        } else if (this.contentType.oid.equals("1.2.840.113549.1.12.10.1.3")) {
            startPos = this.contentBody.decodeWith(aBuffer, startPos, new AsnSequence());
            if (!this.contentBody.complete) {
                return startPos;
            }
        } else if (this.contentType.oid.equals("1.2.840.113549.1.12.10.1.1")) {
            startPos = this.contentBody.decodeWith(aBuffer, startPos, new AsnSequence());
            if (!this.contentBody.complete) {
                return startPos;
            }
        } else {
            throw new AsnException(224, "Unrecognized Content-Type object identifier " + this.contentType.oid);
        }

        // When no bytes remain after the body, neither the peek nor the trailing decode runs.
        if (startPos < aBuffer.length) {
            if (!this.paddingChecked) {
                this.readPaddingByte(aBuffer, startPos);
            }
            if (this.paddingReader.isPresent()) {
                startPos = this.paddingReader.decode(aBuffer, startPos);
                if (!this.paddingReader.complete) {
                    return startPos;
                }
            }
        }

        return this.finishDecode(aBuffer, startPos);

    }

    private void readPaddingByte(byte[] aBuffer, int aStartPos) {

        // Peeks at the tag without consuming it, so when the tag is 49 the trailing reader decodes
        // from this same position.
        int tag = this.peekTag(aBuffer, aStartPos);
        if (tag == 49) {
            this.paddingReader.setPresent(true);
        } else {
            this.paddingReader.setPresent(false);
        }
        this.paddingChecked = true;

    }

}
