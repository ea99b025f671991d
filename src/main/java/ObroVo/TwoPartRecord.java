/*
 * Two IntegerType values handled as a tagged SEQUENCE. encode writes both into a separate
 * BitWriter, wraps it with the tag and writes the bytes out. decodeContent reads the second value
 * from where the first ended; if either is incomplete it returns the offset reached so far,
 * otherwise finishDecode completes the record.
 */
package ObroVo;

class TwoPartRecord extends ByteBlockBase
{
    IntegerType first;
    IntegerType second;
    
    public TwoPartRecord() {
        this.first = new IntegerType();
        this.second = new IntegerType();
        // SEQUENCE
        this.tag = 48;
    }
    
    @Override
    public void encode(final BitWriter bitWriter) throws AsnException {
        final BitWriter content = new BitWriter();
        this.first.encode(content);
        this.second.encode(content);
        content.wrap(this.tag);
        bitWriter.write(content.toByteArray());
    }
    
    @Override
    protected int decodeContent(final byte[] array, final int n) {
        final int offset = this.first.decode(array, n);
        if (!this.first.complete) {
            return offset;
        }
        final int next = this.second.decode(array, offset);
        if (!this.second.complete) {
            return next;
        }
        return this.finishDecode(array, next);
    }
}
