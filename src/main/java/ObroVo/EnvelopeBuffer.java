/*
 * Mutable holder of a version, a flags word and three optional byte payloads, which serialize
 * packs into one byte array.
 */
package ObroVo;

class EnvelopeBuffer {

    public int version;
    public byte[] payloadA;
    public int flags;
    public byte[] payloadB;
    public byte[] payloadC;

    public EnvelopeBuffer() {
        this.version = 0;
        this.flags = 0;
    }

    /**
     * Packs parameters into single stream
     */
    public byte[] serialize() {
        // Order is version, payloadA length and bytes, flags, then length and bytes for payloadB
        // and payloadC. A null and an empty payload both write length 0 and no bytes; a 3-byte
        // payloadA writes 3 followed by its 3 bytes.
        ByteArrayWriter writer = new ByteArrayWriter();

        writer.writeInt(version);
        int zArr1Len = this.payloadA == null ? 0 : this.payloadA.length;
        writer.writeInt(zArr1Len);
        if (zArr1Len > 0) {
            writer.writeBytes(payloadA);
        }

        writer.writeInt(flags);

        int zArr2Len = this.payloadB == null ? 0 : this.payloadB.length;
        writer.writeInt(zArr2Len);
        if (zArr2Len > 0) {
            writer.writeBytes(payloadB);
        }

        int zArr3Len = this.payloadC == null ? 0 : this.payloadC.length;
        writer.writeInt(zArr3Len);
        if (zArr3Len > 0) {
            writer.writeBytes(payloadC);
        }

        return writer.toByteArray();
    }
}
