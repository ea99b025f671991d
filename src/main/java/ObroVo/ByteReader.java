/*
 * Reads fixed-width integers and byte runs from an array by advancing a cursor, and each read
 * consumes exactly the bytes it decodes. Reads index the array directly, so reading past its end
 * throws ArrayIndexOutOfBoundsException.
 */
package ObroVo;

class ByteReader
{
    private final byte[] data;
    private final int limit;
    private int position;
    
    protected ByteReader(final byte[] data, final int offset, final int length) {
        this.data = data;
        this.position = offset;
        // limit is offset + length, one past the last byte assigned to this reader.
        this.limit = this.position + length;
    }
    
    protected void setPosition(final int newPosition) {
        this.position = newPosition;
    }
    
    protected int getPosition() {
        return this.position;
    }
    
    protected byte[] getData() {
        return this.data;
    }
    
    protected int readByte() {
        // The byte is sign-extended, so 0xFF comes back as -1; mask with 0xFF where an unsigned
        // value is needed.
        return this.data[this.position++];
    }
    
    protected int readShortBigEndian() {
        // Bytes 0x12 0x34 give 0x1234 (4660) here and 0x3412 (13330) in the little-endian variant.
        final int val = (this.data[this.position] & 0xFF) << 8 | (this.data[this.position + 1] & 0xFF);
        this.position += 2;
        return val;
    }
    
    protected int readShortLittleEndian() {
        final int val = (this.data[this.position] & 0xFF) | (this.data[this.position + 1] & 0xFF) << 8;
        this.position += 2;
        return val;
    }
    
    protected int readInt24BigEndian() {
        final int val = (this.data[this.position] & 0xFF) << 16 | (this.data[this.position + 1] & 0xFF) << 8 | (this.data[this.position + 2] & 0xFF);
        this.position += 3;
        return val;
    }
    
    protected int readIntBigEndian() {
        // The first byte lands in the sign bit, so values of 0x80000000 and above come back
        // negative.
        final int val = (this.data[this.position] & 0xFF) << 24 | (this.data[this.position + 1] & 0xFF) << 16 | (this.data[this.position + 2] & 0xFF) << 8 | (this.data[this.position + 3] & 0xFF);
        this.position += 4;
        return val;
    }
    
    protected int readIntLittleEndian() {
        final int val = (this.data[this.position] & 0xFF) | (this.data[this.position + 1] & 0xFF) << 8 | (this.data[this.position + 2] & 0xFF) << 16 | (this.data[this.position + 3] & 0xFF) << 24;
        this.position += 4;
        return val;
    }
    
    protected long readLong() {
        long val = 0L;
        for (int i = 0; i < 8; ++i) {
            // Least significant byte first: byte i is shifted left by 8 * i bits.
            val |= (long)(this.data[this.position + i] & 0xFF) << 8 * i;
        }
        this.position += 8;
        return val;
    }
    
    protected byte readRawByte() {
        return this.data[this.position++];
    }
    
    protected byte[] readBytes(final int length) {
        final byte[] buf = new byte[length];
        // Copies length bytes into a new array; a length of 0 yields an empty array and leaves the
        // cursor where it was.
        System.arraycopy(this.data, this.position, buf, 0, length);
        this.position += length;
        return buf;
    }
    
    protected void skip(final int n) {
        this.position += n;
    }
    
    // Reads two bytes at offset as an unsigned value, least significant byte first.
    static int readUnsignedShort(final byte[] data, final int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }
}
