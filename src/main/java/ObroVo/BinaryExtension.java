package ObroVo;

/**
 * An extension carried in a protocol message: a type byte and a block of data, written as the
 * type followed by the data with its 4-byte length. Subclasses put their value into the data
 * before encoding and read it back after decoding.
 */
class BinaryExtension {
    private int type = 0;
    private byte[] data = new byte[0];

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] encode() {
        HeaderBlock block = new HeaderBlock();
        block.writeByte(this.type);
        block.writeBytes(this.data);
        return block.toByteArray();
    }

    public void decode(byte[] buffer) {
        HeaderBlock block = new HeaderBlock(buffer);
        this.type = block.readByte() & 0xff;
        this.data = block.readBytes();
    }
}
