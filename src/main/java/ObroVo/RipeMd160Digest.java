package ObroVo;

/**
 * The RIPEMD-160 hash algorithm, which the JDK does not offer: 64-byte blocks, little-endian
 * words, two parallel lines of five rounds, a 160-bit result.
 */
public class RipeMd160Digest extends AbstractByteTransform implements Cloneable {

  private static final int[] R = {
    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 7, 4, 13, 1, 10, 6, 15, 3, 12, 0, 9, 5, 2, 14, 11, 8,
    3, 10, 14, 4, 9, 15, 8, 1, 2, 7, 0, 6, 13, 11, 5, 12, 1, 9, 11, 10, 0, 8, 12, 4, 13, 3, 7, 15, 14, 5, 6, 2,
    4, 0, 5, 9, 7, 12, 2, 10, 14, 1, 3, 8, 11, 6, 15, 13};
  private static final int[] RP = {
    5, 14, 7, 0, 9, 2, 11, 4, 13, 6, 15, 8, 1, 10, 3, 12, 6, 11, 3, 7, 0, 13, 5, 10, 14, 15, 8, 12, 4, 9, 1, 2,
    15, 5, 1, 3, 7, 14, 6, 9, 11, 8, 12, 2, 10, 0, 4, 13, 8, 6, 4, 1, 3, 11, 15, 0, 5, 12, 2, 13, 9, 7, 10, 14,
    12, 15, 10, 4, 1, 5, 8, 7, 6, 2, 13, 14, 0, 3, 9, 11};
  private static final int[] S = {
    11, 14, 15, 12, 5, 8, 7, 9, 11, 13, 14, 15, 6, 7, 9, 8, 7, 6, 8, 13, 11, 9, 7, 15, 7, 12, 15, 9, 11, 7, 13, 12,
    11, 13, 6, 7, 14, 9, 13, 15, 14, 8, 13, 6, 5, 12, 7, 5, 11, 12, 14, 15, 14, 15, 9, 8, 9, 14, 5, 6, 8, 6, 5, 12,
    9, 15, 5, 11, 6, 8, 13, 12, 5, 12, 13, 14, 11, 8, 5, 6};
  private static final int[] SP = {
    8, 9, 9, 11, 13, 15, 15, 5, 7, 7, 8, 11, 14, 14, 12, 6, 9, 13, 15, 7, 12, 8, 9, 11, 7, 7, 12, 7, 6, 15, 13, 11,
    9, 7, 15, 11, 8, 6, 6, 14, 12, 13, 5, 14, 13, 13, 7, 5, 15, 5, 8, 11, 14, 14, 6, 14, 6, 9, 12, 9, 12, 5, 15, 8,
    8, 5, 12, 9, 12, 5, 14, 6, 8, 13, 6, 5, 15, 13, 11, 11};
  private static final int[] K = {0x00000000, 0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC, 0xA953FD4E};
  private static final int[] KP = {0x50A28BE6, 0x5C4DD124, 0x6D703EF3, 0x7A6D76E9, 0x00000000};

  private int[] state = new int[5];
  private byte[] buffer = new byte[64];
  private int buffered;
  private long count;

  public RipeMd160Digest() {
    this.outputOffset = 160;
    reset();
  }

  @Override
  public void reset() {
    this.state = new int[] {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0};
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
    byte[] out = new byte[20];
    for (int i = 0; i < 20; i++) {
      out[i] = (byte) (this.state[i / 4] >>> (8 * (i % 4)));
    }
    reset();
    return out;
  }

  private static int f(int j, int x, int y, int z) {
    switch (j / 16) {
      case 0: return x ^ y ^ z;
      case 1: return (x & y) | (~x & z);
      case 2: return (x | ~y) ^ z;
      case 3: return (x & z) | (y & ~z);
      default: return x ^ (y | ~z);
    }
  }

  private void compressBlock() {
    int[] x = new int[16];
    for (int i = 0; i < 16; i++) {
      x[i] = (this.buffer[4 * i] & 0xFF) | ((this.buffer[4 * i + 1] & 0xFF) << 8) | ((this.buffer[4 * i + 2] & 0xFF) << 16) | ((this.buffer[4 * i + 3] & 0xFF) << 24);
    }
    int al = this.state[0], bl = this.state[1], cl = this.state[2], dl = this.state[3], el = this.state[4];
    int ar = al, br = bl, cr = cl, dr = dl, er = el;
    for (int j = 0; j < 80; j++) {
      int t = Integer.rotateLeft(al + f(j, bl, cl, dl) + x[R[j]] + K[j / 16], S[j]) + el;
      al = el;
      el = dl;
      dl = Integer.rotateLeft(cl, 10);
      cl = bl;
      bl = t;
      t = Integer.rotateLeft(ar + f(79 - j, br, cr, dr) + x[RP[j]] + KP[j / 16], SP[j]) + er;
      ar = er;
      er = dr;
      dr = Integer.rotateLeft(cr, 10);
      cr = br;
      br = t;
    }
    int t = this.state[1] + cl + dr;
    this.state[1] = this.state[2] + dl + er;
    this.state[2] = this.state[3] + el + ar;
    this.state[3] = this.state[4] + al + br;
    this.state[4] = this.state[0] + bl + cr;
    this.state[0] = t;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    RipeMd160Digest copy = (RipeMd160Digest) super.clone();
    copy.state = this.state.clone();
    copy.buffer = this.buffer.clone();
    return copy;
  }
}
