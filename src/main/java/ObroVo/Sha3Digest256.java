package ObroVo;

/**
 * SHA3-256, and the Keccak sponge that the other SHA-3, Keccak and SHAKE digests extend with
 * their own capacity, output size and domain padding. setKeccak(true) switches to the original
 * Keccak padding. The Keccak-f[1600] round constants and rotation offsets are computed once.
 */
public class Sha3Digest256 extends AbstractByteTransform implements Cloneable {

  private static final long[] ROUND_CONSTANTS = new long[24];
  private static final int[] ROTATIONS = new int[25];

  static {
    int lfsr = 1;
    for (int round = 0; round < 24; round++) {
      long rc = 0;
      for (int j = 0; j < 7; j++) {
        if ((lfsr & 1) != 0) {
          rc |= 1L << ((1 << j) - 1);
        }
        lfsr = (lfsr & 0x80) != 0 ? ((lfsr << 1) ^ 0x71) & 0xFF : lfsr << 1;
      }
      ROUND_CONSTANTS[round] = rc;
    }
    int x = 1;
    int y = 0;
    for (int t = 0; t < 24; t++) {
      ROTATIONS[x + 5 * y] = ((t + 1) * (t + 2) / 2) % 64;
      int nextY = (2 * x + 3 * y) % 5;
      x = y;
      y = nextY;
    }
  }

  private final int rate;
  private final int outputBytes;
  private byte domain;
  private long[] state = new long[25];
  private int position;

  public Sha3Digest256() {
    this(512, 256, (byte) 0x06);
  }

  /**
   * @param capacityBits the sponge capacity
   * @param outputBits the digest size
   * @param domain the padding byte of the domain (0x06 SHA-3, 0x1F SHAKE, 0x01 Keccak)
   */
  protected Sha3Digest256(int capacityBits, int outputBits, byte domain) {
    this.rate = 200 - capacityBits / 8;
    this.outputBytes = outputBits / 8;
    this.domain = domain;
    this.outputOffset = outputBits;
  }

  /**
   * Selects the original Keccak padding (true) or the SHA-3 padding (false).
   */
  public void setKeccak(boolean keccak) {
    this.domain = keccak ? (byte) 0x01 : (byte) 0x06;
  }

  @Override
  public void reset() {
    this.state = new long[25];
    this.position = 0;
  }

  @Override
  protected void processBytes(byte[] input, int offset, int length) {
    for (int i = 0; i < length; i++) {
      xorByte(this.position++, input[offset + i]);
      if (this.position == this.rate) {
        permute(this.state);
        this.position = 0;
      }
    }
  }

  @Override
  protected byte[] flushOutput() {
    xorByte(this.position, this.domain);
    xorByte(this.rate - 1, (byte) 0x80);
    permute(this.state);
    byte[] out = new byte[this.outputBytes];
    for (int i = 0, pos = 0; i < out.length; i++, pos++) {
      if (pos == this.rate) {
        permute(this.state);
        pos = 0;
      }
      out[i] = (byte) (this.state[pos / 8] >>> (8 * (pos % 8)));
    }
    reset();
    return out;
  }

  private void xorByte(int pos, byte b) {
    this.state[pos / 8] ^= (b & 0xFFL) << (8 * (pos % 8));
  }

  private static void permute(long[] a) {
    long[] c = new long[5];
    long[] b = new long[25];
    for (int round = 0; round < 24; round++) {
      for (int x = 0; x < 5; x++) {
        c[x] = a[x] ^ a[x + 5] ^ a[x + 10] ^ a[x + 15] ^ a[x + 20];
      }
      for (int x = 0; x < 5; x++) {
        long d = c[(x + 4) % 5] ^ Long.rotateLeft(c[(x + 1) % 5], 1);
        for (int y = 0; y < 25; y += 5) {
          a[x + y] ^= d;
        }
      }
      for (int x = 0; x < 5; x++) {
        for (int y = 0; y < 5; y++) {
          b[y + 5 * ((2 * x + 3 * y) % 5)] = Long.rotateLeft(a[x + 5 * y], ROTATIONS[x + 5 * y]);
        }
      }
      for (int y = 0; y < 25; y += 5) {
        for (int x = 0; x < 5; x++) {
          a[x + y] = b[x + y] ^ (~b[(x + 1) % 5 + y] & b[(x + 2) % 5 + y]);
        }
      }
      a[0] ^= ROUND_CONSTANTS[round];
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Sha3Digest256 copy = (Sha3Digest256) super.clone();
    copy.state = this.state.clone();
    return copy;
  }
}
