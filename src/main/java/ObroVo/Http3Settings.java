/*
 * Models an HTTP/3 SETTINGS frame (type 4) carrying three settings. writeBody encodes each set
 * value as an identifier/value pair of variable-length integers, and readBody walks such pairs
 * back into the fields.
 */
package ObroVo;

class Http3Settings extends Frame {
    /**
     * -1 marks the size as unset, so writeBody omits it; a zero table capacity or blocked-stream
     * count is omitted too.
     */
    private long maxFieldSectionSize = -1L;
    private long qpackMaxTableCapacity = 0L;
    private long qpackMaxBlockedStreams = 10L;

    public Http3Settings() {
        this.type = 4L;
    }

    public long getMaxFieldSectionSize() {
        return this.maxFieldSectionSize;
    }

    public long getQpackMaxTableCapacity() {
        return this.qpackMaxTableCapacity;
    }

    public void setQpackMaxTableCapacity(long qpackMaxTableCapacity) {
        this.qpackMaxTableCapacity = qpackMaxTableCapacity;
    }

    public long getQpackMaxBlockedStreams() {
        return this.qpackMaxBlockedStreams;
    }

    public void setQpackMaxBlockedStreams(long qpackMaxBlockedStreams) {
        this.qpackMaxBlockedStreams = qpackMaxBlockedStreams;
    }

    @Override
    protected void writeBody() {
        ByteBuffer body = new ByteBuffer();
        if (this.maxFieldSectionSize >= 0L) {
            body.writeVarInt(6L);
            body.writeVarInt(this.maxFieldSectionSize);
        }

        if (this.qpackMaxTableCapacity > 0L) {
            body.writeVarInt(1L);
            body.writeVarInt(this.qpackMaxTableCapacity);
        }

        if (this.qpackMaxBlockedStreams > 0L) {
            body.writeVarInt(7L);
            body.writeVarInt(this.qpackMaxBlockedStreams);
        }

        this.setPayload(body.toByteArray());
    }

    @Override
    protected void readBody() {
        ByteBuffer bb = new ByteBuffer(this.payload);
        int pos = 0;
        // pos mirrors bb's read position by adding each varint's length from its first byte, once
        // for the identifier before reading and once for the value after it; unknown identifiers
        // are skipped.
        while (pos < this.payload.length) {
            pos += varIntLength(this.payload[pos]);
            long id = bb.readVarInt();
            long value = bb.readVarInt();
            pos += varIntLength(this.payload[pos]);
            if (id == 6L) {
                this.maxFieldSectionSize = value;
            } else if (id == 1L) {
                this.qpackMaxTableCapacity = value;
            } else if (id == 7L) {
                this.qpackMaxBlockedStreams = value;
            }
        }

    }

    /**
     * The top two bits give the encoded length: 0x05 has prefix 0 and takes 1 byte, 0x40 has
     * prefix 1 and takes 2, and 0xC0 has prefix 3 and takes 8.
     */
    private static int varIntLength(byte first) {
        return 1 << ((first & 0xFF) >> 6);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[Http3.Settings] Length(" + this.payload.length + "), MaxFieldSectionSize(" + this.maxFieldSectionSize + "), ");
        sb.append("QPackMaxTableCapacity(" + this.qpackMaxTableCapacity + "), QPackMaxBlockedStreams(" + this.qpackMaxBlockedStreams + ")");
        return sb.toString();
    }
}
