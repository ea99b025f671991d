/*
 * Frame of type 6 carrying data at a given offset, encoded as a variable-length offset followed by
 * length-prefixed bytes.
 */
package ObroVo;

class CryptoFrame extends QuicFrame {
    public long offset;
    public byte[] data;

    public CryptoFrame() {
        this.frameType = 6;
    }

    public CryptoFrame(long aoffset, byte[] bdata) {
        this.frameType = 6;
        this.offset = aoffset;
        this.data = bdata;
    }

    @Override
    public void read(ByteBuffer bb) {
        this.offset = bb.readVarInt();
        // The length prefix is a variable-length integer narrowed to int before that many bytes
        // are read.
        this.data = bb.readBytes((int) bb.readVarInt());
    }

    @Override
    public void write(ByteBuffer to) {
        // read does not consume this type byte, so the caller must read it before calling read.
        to.writeByte(6);
        to.writeVarInt(this.offset);
        to.writeVarBytes(this.data);
    }

    @Override
    public String toString() {
        return "CRYPTO: (Offset: " + this.offset + ", Length: " + this.data.length + ")";
    }
}
