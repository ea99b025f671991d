package ObroVo;

/**
 * A protocol message: its length, a type byte, a flags word and the body. toBytes writes them in
 * that order (the length counts the bytes after it) and fromBytes reads them back.
 */
class Message {
    private int type = 0;
    private int flags = 0;
    private byte[] body = new byte[0];

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public byte[] getBody() {
        return this.body;
    }

    public void setBody(byte[] body) {
        this.body = body == null ? new byte[0] : body;
    }

    public byte[] toBytes() {
        HeaderBlock block = new HeaderBlock();
        block.writeInt(0);
        block.writeByte(this.type);
        block.writeInt(this.flags);
        block.append(this.body);
        block.putInt(0, block.length() - 4);
        return block.toByteArray();
    }

    public void fromBytes(byte[] data) {
        HeaderBlock block = new HeaderBlock(data);
        int length = block.readInt();
        if (length < 5 || length > block.remaining()) {
            throw new AsnException(202, "Invalid message length " + length + ".");
        }
        this.type = block.readByte() & 0xff;
        this.flags = block.readInt();
        this.body = block.readBytes(length - 5);
    }
}
