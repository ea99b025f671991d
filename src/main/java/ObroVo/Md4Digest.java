package ObroVo;

/**
 * The MD4 hash algorithm (RFC 1320), which the JDK does not offer: 64-byte blocks, little-endian
 * words, three rounds of 16 steps, a 128-bit result.
 */
public class Md4Digest extends AbstractByteTransform implements Cloneable {
  private int[] state = new int[4];
  private byte[] buffer = new byte[64];
  private int buffered;
  private long count;

  public Md4Digest() {
    this.outputOffset = 128;
    reset();
  }

  @Override
  public void reset() {
    this.state = new int[] {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476};
    this.buffered = 0;
    this.count = 0;
  }

  @Override
  protected void processBytes(byte[] input, int offset, int length) {
    for (int i = 0; i < length; i++) {
      this.buffer[this.buffered++] = input[offset + i];
      if (this.buffered == 64) {
        compressBlock();
        this.buffered = 0;
      }
    }
    this.count += length;
  }

  @Override
  protected byte[] flushOutput() {
    long bits = this.count * 8;
    byte[] pad = new byte[(this.buffered < 56 ? 56 : 120) - this.buffered + 8];
    pad[0] = (byte) 0x80;
    for (int i = 0; i < 8; i++) {
      pad[pad.length - 8 + i] = (byte) (bits >>> (8 * i));
    }
    processBytes(pad, 0, pad.length);
    byte[] out = new byte[16];
    for (int i = 0; i < 16; i++) {
      out[i] = (byte) (this.state[i / 4] >>> (8 * (i % 4)));
    }
    reset();
    return out;
  }

  private void compressBlock() {
    int[] x = new int[16];
    for (int i = 0; i < 16; i++) {
      x[i] = (this.buffer[4 * i] & 0xFF) | ((this.buffer[4 * i + 1] & 0xFF) << 8) | ((this.buffer[4 * i + 2] & 0xFF) << 16) | ((this.buffer[4 * i + 3] & 0xFF) << 24);
    }
    int a = this.state[0];
    int b = this.state[1];
    int c = this.state[2];
    int d = this.state[3];
    int[] s1 = {3, 7, 11, 19};
    for (int i = 0; i < 16; i++) {
      int t = Integer.rotateLeft(a + ((b & c) | (~b & d)) + x[i], s1[i % 4]);
      a = d;
      d = c;
      c = b;
      b = t;
    }
    int[] s2 = {3, 5, 9, 13};
    for (int i = 0; i < 16; i++) {
      int k = (i % 4) * 4 + i / 4;
      int t = Integer.rotateLeft(a + ((b & c) | (b & d) | (c & d)) + x[k] + 0x5A827999, s2[i % 4]);
      a = d;
      d = c;
      c = b;
      b = t;
    }
    int[] s3 = {3, 9, 11, 15};
    int[] order = {0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15};
    for (int i = 0; i < 16; i++) {
      int t = Integer.rotateLeft(a + (b ^ c ^ d) + x[order[i]] + 0x6ED9EBA1, s3[i % 4]);
      a = d;
      d = c;
      c = b;
      b = t;
    }
    this.state[0] += a;
    this.state[1] += b;
    this.state[2] += c;
    this.state[3] += d;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Md4Digest copy = (Md4Digest) super.clone();
    copy.state = this.state.clone();
    copy.buffer = this.buffer.clone();
    return copy;
  }
}
