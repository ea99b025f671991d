/*
 * Encodes and decodes a DER SEQUENCE (tag 48) made of a required prefix followed by an optional
 * suffix.
 */
package ObroVo;

class Sequence extends ByteBlockBase
{
    FilterBase prefix;
    ByteBlockBase suffix;
    
    public Sequence() {
        this.prefix = new FilterBase();
        this.suffix = new ByteBlockBase();
        this.tag = 48;
        this.suffix.setRequired(false);
    }
    
    @Override
    public void encode(final BitWriter output) throws AsnException {
        final BitWriter tempOutput = new BitWriter();
        this.prefix.encode(tempOutput);
        if (this.suffix.isPresent())
            this.suffix.encode(tempOutput);
        tempOutput.toSequence();
        output.write(tempOutput.toByteArray());
    }
    
    @Override
    protected int decodeContent(final byte[] bytes, final int index) {
        int i = this.prefix.decode(bytes, index);
        if (this.prefix.present) {
            // If the content ends right after the prefix, the suffix is marked absent before its
            // decode runs; when the prefix itself is absent, decoding stops and returns the
            // prefix's index.
            if (this.atContentEnd(bytes, i))
                this.suffix.setPresent(false);
            i = this.suffix.decode(bytes, i);
            if (this.suffix.present) {
                this.suffix.complete();
            }
            i = this.finishDecode(bytes, i);
        }
        return i;
    }
}
