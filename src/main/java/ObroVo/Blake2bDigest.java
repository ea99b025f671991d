package ObroVo;

/**
 * The BLAKE2b hash algorithm (RFC 7693), unkeyed, with a 512-bit result: 128-byte blocks of
 * little-endian 64-bit words, 12 rounds; the last block is compressed with the final flag.
 */
public class Blake2bDigest extends AbstractByteTransform implements Cloneable {

  private static final long[] IV = {
    0x6A09E667F3BCC908L, 0xBB67AE8584CAA73BL, 0x3C6EF372FE94F82BL, 0xA54FF53A5F1D36F1L,
    0x510E527FADE682D1L, 0x9B05688C2B3E6C1FL, 0x1F83D9ABFB41BD6BL, 0x5BE0CD19137E2179L};

  private static final byte[][] SIGMA = {
    {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
    {14, 10, 4, 8, 9, 15, 13, 6, 1, 12, 0, 2, 11, 7, 5, 3},
    {11, 8, 12, 0, 5, 2, 15, 13, 10, 14, 3, 6, 7, 1, 9, 4},
    {7, 9, 3, 1, 13, 12, 11, 14, 2, 6, 5, 10, 4, 0, 15, 8},
    {9, 0, 5, 7, 2, 4, 10, 15, 14, 1, 11, 12, 6, 8, 3, 13},
    {2, 12, 6, 10, 0, 11, 8, 3, 4, 13, 7, 5, 15, 14, 1, 9},
    {12, 5, 1, 15, 14, 13, 4, 10, 0, 7, 6, 3, 9, 2, 8, 11},
    {13, 11, 7, 14, 12, 1, 3, 9, 5, 0, 15, 4, 8, 6, 2, 10},
    {6, 15, 14, 9, 11, 3, 0, 8, 12, 2, 13, 7, 1, 4, 10, 5},
    {10, 2, 8, 4, 7, 6, 1, 5, 15, 11, 9, 14, 3, 12, 13, 0}};

  private static final int OUTPUT_BYTES = 64;

  private long[] h = new long[8];
  private byte[] buffer = new byte[128];
  private int buffered;
  private long count;

  public Blake2bDigest() {
    this.outputOffset = OUTPUT_BYTES * 8;
    reset();
  }

  @Override
  public void reset() {
    this.h = IV.clone();
    this.h[0] ^= 0x01010000L ^ OUTPUT_BYTES;
    this.buffered = 0;
    this.count = 0;
  }

  @Override
  protected void processBytes(byte[] input, int offset, int length) {
    for (int i = 0; i < length; i++) {
      if (this.buffered == 128) {
        // A full block is compressed only once more data follows it.
        this.count += 128;
        compress(false);
        this.buffered = 0;
      }
      this.buffer[this.buffered++] = input[offset + i];
    }
  }

  @Override
  protected byte[] flushOutput() {
    this.count += this.buffered;
    for (int i = this.buffered; i < 128; i++) {
      this.buffer[i] = 0;
    }
    compress(true);
    byte[] out = new byte[OUTPUT_BYTES];
    for (int i = 0; i < OUTPUT_BYTES; i++) {
      out[i] = (byte) (this.h[i / 8] >>> (8 * (i % 8)));
    }
    reset();
    return out;
  }

  private void compress(boolean last) {
    long[] m = new long[16];
    for (int i = 0; i < 128; i++) {
      m[i / 8] |= (this.buffer[i] & 0xFFL) << (8 * (i % 8));
    }
    long[] v = new long[16];
    System.arraycopy(this.h, 0, v, 0, 8);
    System.arraycopy(IV, 0, v, 8, 8);
    v[12] ^= this.count;
    if (last) {
      v[14] = ~v[14];
    }
    for (int round = 0; round < 12; round++) {
      byte[] s = SIGMA[round % 10];
      g(v, 0, 4, 8, 12, m[s[0]], m[s[1]]);
      g(v, 1, 5, 9, 13, m[s[2]], m[s[3]]);
      g(v, 2, 6, 10, 14, m[s[4]], m[s[5]]);
      g(v, 3, 7, 11, 15, m[s[6]], m[s[7]]);
      g(v, 0, 5, 10, 15, m[s[8]], m[s[9]]);
      g(v, 1, 6, 11, 12, m[s[10]], m[s[11]]);
      g(v, 2, 7, 8, 13, m[s[12]], m[s[13]]);
      g(v, 3, 4, 9, 14, m[s[14]], m[s[15]]);
    }
    for (int i = 0; i < 8; i++) {
      this.h[i] ^= v[i] ^ v[i + 8];
    }
  }

  private static void g(long[] v, int a, int b, int c, int d, long x, long y) {
    v[a] += v[b] + x;
    v[d] = Long.rotateRight(v[d] ^ v[a], 32);
    v[c] += v[d];
    v[b] = Long.rotateRight(v[b] ^ v[c], 24);
    v[a] += v[b] + y;
    v[d] = Long.rotateRight(v[d] ^ v[a], 16);
    v[c] += v[d];
    v[b] = Long.rotateRight(v[b] ^ v[c], 63);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Blake2bDigest copy = (Blake2bDigest) super.clone();
    copy.h = this.h.clone();
    copy.buffer = this.buffer.clone();
    return copy;
  }
}
