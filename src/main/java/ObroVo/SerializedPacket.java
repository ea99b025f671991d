/*
 * Packet that carries two ints and an optional byte block inside a MessageFrame payload; toBytes
 * and parse use the same field order.
 */
package ObroVo;

class SerializedPacket extends MessageFrame {
    private int flags = 0;
    private int sequence = 0;
    private byte[] payload2 = null;

    public int getFlags() {
        return this.flags;
    }

    public int getSequence() {
        return this.sequence;
    }

    public byte[] getPayload2() {
        return this.payload2;
    }


    @Override
    public byte[] toBytes() {
        HeaderBlock builder = new HeaderBlock();
        builder.writeInt(this.flags);
        builder.writeInt(this.sequence);
        if (this.payload2 != null) {
            builder.writeBytes(this.payload2);
        }
        // Major 7 and the packed payload are set before the base class serialises the frame, so
        // both appear in its output.
        setMajor(7);
        setPayload(builder.toByteArray());

        return super.toBytes();
    }


    @Override
    public void parse(byte[] data) {
        super.parse(data);
        HeaderBlock reader = new HeaderBlock(getPayload());
        this.flags = reader.readInt();
        this.sequence = reader.readInt();
        // payload2 stays null unless bytes remain after the two ints, matching a packet written
        // without it.
        if (reader.remaining() > 0) {
            this.payload2 = reader.readBytes();
        }
    }
}
