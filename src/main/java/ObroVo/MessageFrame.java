/*
 * Holds one framed message and converts it to and from bytes: an int payload length, a major byte,
 * a minor byte, a short status, then the payload. toBytes writes the fields in that order and
 * patches the length afterwards; parse reads them back in the same order.
 */
package ObroVo;

class MessageFrame
{
    private int payloadLength = 0;
    private int major = 0;
    private int minor = 0;
    private int status = 0;
    private byte[] payload = null;
    
    public int getPayloadLength() { return payloadLength; }
    public int getMajor() { return major; }
    public int getMinor() { return minor; }
    public int getStatus() { return status; }
    public byte[] getPayload() { return payload; }
    
    public void setMajor(int major) { this.major = major; }
    public void setMinor(int minor) { this.minor = minor; }
    public void setStatus(int status) { this.status = status; }
    public void setPayload(byte[] payload) { this.payload = payload; }

    public byte[] toBytes()
    {
        HeaderBlock block = new HeaderBlock();

        // Length placeholder, filled in once the payload is written
        block.writeInt(0);
        // The casts keep only the low 8 bits, so a major of 256 is written as 0.
        block.writeByte((byte)major);
        block.writeByte((byte)minor);
        block.writeShort(status);
        if (payload != null)
            block.append(payload);

        // A null payload is written with length 0, so parse reads no payload bytes back.
        block.putInt(0, payload == null ? 0 : payload.length);
        return block.toByteArray();
    }
    
    public void parse(byte[] frame)
    {
        HeaderBlock block = new HeaderBlock(frame);

        payloadLength = block.readInt();
        // Masking with 0xFF keeps major and minor in 0 to 255, so a byte written from 200 reads
        // back as 200 and not -56.
        major = block.readByte() & 0xFF;
        minor = block.readByte() & 0xFF;
        status = block.readShort();
        // The payload size comes from the header, so the frame has to hold at least that many
        // bytes after the header fields.
        payload = block.readBytes(payloadLength);
    }
}
