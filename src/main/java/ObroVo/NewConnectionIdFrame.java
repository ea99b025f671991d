/*
 * Reads and writes the QUIC NEW_CONNECTION_ID frame, type 24 (0x18). The frame holds a varint
 * sequence number, a varint retire-prior-to value, a one-byte length followed by that many
 * connection-ID bytes, and a fixed 16-byte reset token.
 */
package ObroVo;

class NewConnectionIdFrame extends QuicFrame {
  public long seqNum;
  public long retirePriorTo;
  public byte[] connectionId;
  public byte[] resetToken;

  public NewConnectionIdFrame() {
    this.frameType = 24;
  }

  @Override
  public void read(ByteBuffer buffer) {
    this.seqNum = buffer.readVarInt();
    this.retirePriorTo = buffer.readVarInt();
    // The length byte is masked with 0xFF, so lengths from 128 to 255 are not read as negative
    // numbers.
    this.connectionId = buffer.readBytes(buffer.readByte() & 0xFF);
    this.resetToken = buffer.readBytes(16);
  }

  @Override
  public void write(ByteBuffer buffer) {
    // write emits the type byte itself, but read starts at the sequence number. Whoever calls read
    // must already have consumed the type byte.
    buffer.writeByte(24);
    buffer.writeVarInt(this.seqNum);
    buffer.writeVarInt(this.retirePriorTo);
    buffer.writeByte(this.connectionId.length);
    buffer.writeBytes(this.connectionId);
    buffer.writeBytes(this.resetToken);
  }

  @Override
  public String toString() {
    return "NEW_CONN_ID: (SeqNum: " + this.seqNum + ", RetirePriorTo: " + this.retirePriorTo + ", ConnId: " + ByteUtils.toHex(this.connectionId) + ")";
  }
}
