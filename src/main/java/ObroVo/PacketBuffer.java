/*
 * Builds a byte packet by appending bytes, strings and padded fields, with writeOffset and length
 * advancing together. The true constructor reserves four leading bytes that writeLengthHeader
 * later overwrites, and getBodyLength leaves them out.
 */
package ObroVo;

public class PacketBuffer {
    protected static RandomSource converter = null;
    protected byte[] buffer;
    protected int length;
    protected int writeOffset;

    static {
        // A failure to get the random source is swallowed, leaving converter null.
        try {
            converter = CryptoUtil.getRandomSource();
        } catch (Exception e) {
        }

    }

    /**
     * Big-endian: bytes 0x01 and 0x02 give 258.
     */
    public static int toUnsignedShort(byte b1, byte b2) {
        return (b1 & 255) << 8 | b2 & 255;
    }

    PacketBuffer(boolean allocbuffer) {
        this.buffer = ByteConstants.EMPTY;
        this.length = 0;
        this.writeOffset = 0;
        if (allocbuffer) {
            this.writeBytes(new byte[4]);
        } else {
            this.buffer = ByteConstants.EMPTY;
        }

    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    /**
     * Assumes the four reserved header bytes were written.
     */
    public int getBodyLength() {
        return this.length - 4;
    }

    public byte[] getBytes() {
        return this.length == this.buffer.length ? this.buffer : StringUtil.copy(this.buffer, 0, this.length);
    }

    // The first four bytes hold the tag 16 and a 24-bit buffer length.
    public void writeLengthHeader() throws AsnException {
        // The length comes from the array size, not the length field. For a 300-byte array the
        // header is 16, 0, 1, 44. The buffer must already hold at least four bytes.
        byte[] lengthBytes = new byte[]{16, (byte)((this.buffer.length & 16711680) >> 16), (byte)((this.buffer.length & '\uff00') >> 8), (byte)(this.buffer.length & 255)};

        for(int i = 0; i < lengthBytes.length; ++i) {
            this.buffer[i] = lengthBytes[i];
        }

    }

    /**
     * The argument is the number of extra bytes needed; the array grows to exactly length plus
     * that many, with no spare room.
     */
    protected void ensureCapacity(int newCapacity) {
        int delta = this.length + newCapacity - this.buffer.length;
        if (delta > 0) {
            byte[] tmp = new byte[this.length + delta];
            System.arraycopy(this.buffer, 0, tmp, 0, this.length);
            this.buffer = tmp;
        }

    }

    public void writeBytes(byte[] bytes) {
        this.writeBytesRange(bytes, 0, bytes.length);
    }

    public void writeBytesRange(byte[] bytes, int start, int length) {
        this.ensureCapacity(length);
        System.arraycopy(bytes, start, this.buffer, this.writeOffset, length);
        this.writeOffset += length;
        this.length += length;
    }

    public void writeString(String name) {
        byte[] bytes = StringUtil.toBytes(name);
        this.ensureCapacity(bytes.length);
        this.writeBytes(bytes);
    }

    /**
     * Pads with spaces on the right: AB with length 4 is written as AB followed by two spaces; a
     * longer value throws error 202.
     */
    public void writeFixedString(String value, int length, String fieldName) throws AsnException {
        if (value.length() > length) {
            throw new AsnException(202, fieldName + " is too long.  Must be no larger than " + length + " characters.");
        } else {
            while(value.length() < length) {
                value = value + " ";
            }

            this.writeString(value);
        }
    }

    /**
     * Pads with zeros on the left: 42 with length 5 becomes 00042, while 123456 throws error 202.
     */
    public void writeZeroPaddedLong(long value, int length, String fieldName) throws AsnException {
        String temp = "" + value;
        if (temp.length() > length) {
            throw new AsnException(202, fieldName + " value is too large.");
        } else {
            while(temp.length() < length) {
                temp = "0" + temp;
            }

            this.writeString(temp);
        }
    }

    /**
     * Only the low eight bits are kept, so 300 is written as 44.
     */
    public void writeByteValue(int value) {
        this.writeByte((byte)value);
    }

    public void writeByte(byte value) {
        this.ensureCapacity(1);
        this.buffer[this.writeOffset++] = value;
        ++this.length;
    }
}
