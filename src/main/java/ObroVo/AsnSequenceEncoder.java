/*
 * Encodes and decodes an element made of an identifier part followed by a value part, wrapped
 * under the tag that the constructor sets to 48.
 */
package ObroVo;

class AsnSequenceEncoder extends ByteBlockBase
{
    FilterBase identifierPart = new FilterBase();
    ByteBlockBase valuePart = new ByteBlockBase();

    @Override
    public void encode(final BitWriter writer) throws AsnException {
        // Both parts are written into a separate BitWriter so the wrap covers their combined bytes
        // before they reach the caller's writer.
        final BitWriter main = new BitWriter();
        this.identifierPart.encode(main);
        this.valuePart.encode(main);
        main.wrap(this.tag);
        writer.write(main.toByteArray());
    }

    public AsnSequenceEncoder() {
        super.tag = 48;
    }

    @Override
    protected int decodeContent(final byte[] buffer, final int start) {
        // Returns the position reached as soon as a part is incomplete, so finishDecode runs only
        // after both parts have decoded.
        final int pos = this.identifierPart.decode(buffer, start);
        if (!this.identifierPart.complete) {
            return pos;
        }
        final int pos2 = this.valuePart.decode(buffer, pos);
        if (!this.valuePart.complete) {
            return pos2;
        }
        return this.finishDecode(buffer, pos2);
    }
}
