package ObroVo;

/**
 * Base of the OpenPGP packets: the packet tag and the packet body. A body set with setBody is
 * decoded on first access through decodeBody, which reads it with readInt and readBytes;
 * getBody encodes the packet through encodeBody. toString starts the description in buffer.
 */
abstract class AbstractPacket {
  protected TextBuffer buffer = new TextBuffer();
  private int tag;
  private boolean newFormat;
  private byte[] body;
  private int position;
  private boolean decoded = true;

  protected void initialize(int tag, boolean newFormat) {
    this.tag = tag;
    this.newFormat = newFormat;
  }

  public int getTag() {
    return this.tag;
  }

  /**
   * Sets the body to decode.
   */
  public void setBody(byte[] body) {
    this.body = body.clone();
    this.position = 0;
    this.decoded = false;
  }

  /**
   * The encoded body.
   */
  public byte[] getBody() throws AsnException {
    ensureDecoded();
    TextBuffer out = new TextBuffer();
    encodeBody(out);
    return out.toBytes();
  }

  protected void ensureDecoded() {
    if (!this.decoded) {
      this.decoded = true;
      this.position = 0;
      decodeBody();
    }
  }

  /**
   * Reads a big-endian unsigned integer of length bytes from the body.
   */
  protected int readInt(int length) throws AsnException {
    checkAvailable(length);
    int value = 0;
    for (int i = 0; i < length; i++) {
      value = (value << 8) | (this.body[this.position++] & 0xFF);
    }
    return value;
  }

  protected void readBytes(TextBuffer out, int length) throws AsnException {
    checkAvailable(length);
    byte[] bytes = new byte[length];
    System.arraycopy(this.body, this.position, bytes, 0, length);
    this.position += length;
    out.append(bytes, length);
  }

  /**
   * Writes value as a big-endian integer of length bytes.
   */
  protected void writeInt(TextBuffer out, int value, int length) {
    for (int i = length - 1; i >= 0; i--) {
      out.append((byte) (value >>> (8 * i)));
    }
  }

  private void checkAvailable(int length) throws AsnException {
    if (this.body == null || this.position + length > this.body.length) {
      throw new AsnException("Packet body too short.");
    }
  }

  @Override
  public String toString() {
    this.buffer.clear();
    this.buffer.append("Packet: tag " + this.tag + (this.newFormat ? " (new format)" : " (old format)"));
    return this.buffer.toText();
  }

  protected abstract void encodeBody(TextBuffer out) throws AsnException;

  protected abstract void decodeBody() throws AsnException;
}
