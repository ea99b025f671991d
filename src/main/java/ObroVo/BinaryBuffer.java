package ObroVo;

/**
 * A growable byte buffer. getValue and setValue read and write the contents as a big-endian
 * 32-bit integer (0 when the buffer is empty).
 */
public class BinaryBuffer {
  private byte[] data = new byte[0];
  private int length;

  public void clear() {
    this.length = 0;
  }

  public int length() {
    return this.length;
  }

  public void setBytes(byte[] bytes) {
    this.data = bytes == null ? new byte[0] : bytes.clone();
    this.length = this.data.length;
  }

  public void append(byte[] bytes, int offset, int count) {
    if (this.length + count > this.data.length) {
      byte[] grown = new byte[Math.max(this.length + count, this.data.length * 2)];
      System.arraycopy(this.data, 0, grown, 0, this.length);
      this.data = grown;
    }
    System.arraycopy(bytes, offset, this.data, this.length, count);
    this.length += count;
  }

  /**
   * The internal array; its first length() bytes are the contents.
   */
  public byte[] getBytes() {
    return this.data;
  }

  /**
   * A copy of the contents.
   */
  public byte[] toBytes() {
    byte[] out = new byte[this.length];
    System.arraycopy(this.data, 0, out, 0, this.length);
    return out;
  }

  public int getValue() {
    int value = 0;
    for (int i = 0; i < this.length; i++) {
      value = (value << 8) | (this.data[i] & 0xFF);
    }
    return value;
  }

  public void setValue(int value) {
    setBytes(new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
  }
}
