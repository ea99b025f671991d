/*
 * Packet that adds a version and destination and source addresses to its header. readHeader and
 * writeHeader share one layout: the header byte, a 4-byte version, then each address as a one-byte
 * length and its bytes, destination first.
 */
package ObroVo;

class VersionedMessage extends QuicPacket {
    protected long version = 0;
    protected byte[] destAddress = ByteConstants.EMPTY;
    protected byte[] srcAddress = ByteConstants.EMPTY;

    public byte[] getSrcAddress() {
        return srcAddress;
    }

    public byte[] getDestAddress() {
        return destAddress;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setSrcAddress(byte[] srcAddress) {
        this.srcAddress = srcAddress;
    }

    public void setDestAddress(byte[] destAddress) {
        this.destAddress = destAddress;
    }

    protected void readHeader(ByteBuffer header) {
        // Masks turn signed reads into unsigned values, e.g. byte -1 becomes 255 and int -1
        // becomes 4294967295 as a long.
        headerByte = header.readByte() & 255;
        version = header.readInt() & 0xFFFFFFFFL;
        int destLength = header.readByte() & 255;
        // A zero length reuses the shared empty array and reads no bytes.
        if (destLength == 0)
            destAddress = ByteConstants.EMPTY;
        else
            destAddress = header.readBytes(destLength);
        int srcLength = header.readByte() & 255;
        if (srcLength == 0)
            srcAddress = ByteConstants.EMPTY;
        else
            srcAddress = header.readBytes(srcLength);
    }

    protected void writeHeader(ByteBuffer header) {
        header.writeByte(this.headerByte);
        header.writeInt(version);
        // Each length is written as a single byte, so an address reads back correctly only if it
        // is at most 255 bytes long.
        header.writeByte(destAddress.length);
        header.writeBytes(destAddress);
        header.writeByte(srcAddress.length);
        header.writeBytes(srcAddress);
    }

    protected void appendDetails(StringBuilder builder) {
        builder.append("Ver(0x" + Conversions.toHex(version, 4) +
                "), Src(" + ByteUtils.toHex(srcAddress) +
                "), Dest(" + ByteUtils.toHex(destAddress) + ")");
    }
}
