package ObroVo;

/**
 * The AES (Rijndael) symmetric algorithm: 128, 192 or 256-bit keys and 128-bit blocks (the
 * Rijndael block sizes of 160 to 256 bits are accepted too). The static methods are the Rijndael
 * key expansion and block functions, over a state of nb 32-bit columns, with round keys as
 * big-endian words; the S-boxes are computed from GF(2^8) once.
 */
public class AesCore extends GcmEngine {

  private static final int[] SBOX = new int[256];
  private static final int[] INV_SBOX = new int[256];

  static {
    for (int i = 0; i < 256; i++) {
      int inverse = 0;
      for (int j = 1; i != 0 && j < 256; j++) {
        if (mul(i, j) == 1) {
          inverse = j;
          break;
        }
      }
      int s = inverse;
      for (int r = 1; r <= 4; r++) {
        s ^= ((inverse << r) | (inverse >>> (8 - r))) & 0xFF;
      }
      s ^= 0x63;
      SBOX[i] = s;
      INV_SBOX[s] = i;
    }
  }

  public AesCore() {
    this.legalKeySizes = new KeySizes[] {new KeySizes(128, 256, 64)};
    this.legalBlockSizes = new KeySizes[] {new KeySizes(128, 256, 32)};
    this.blockSize = 128;
    this.feedbackSize = 128;
    this.keySize = 256;
  }

  @Override
  public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
    return new Transform(key, iv, this.blockSize / 8, this.mode, this.padding, this.feedbackSize, false);
  }

  @Override
  public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
    return new Transform(key, iv, this.blockSize / 8, this.mode, this.padding, this.feedbackSize, true);
  }

  @Override
  public void generateKey() throws CryptoException {
    setKey(CryptoUtil.randomBytes(this.keySize / 8));
  }

  @Override
  public void generateIv() throws CryptoException {
    setIv(CryptoUtil.randomBytes(this.blockSize / 8));
  }

  /**
   * Expands len key bytes at off for 128-bit blocks; see the general form.
   */
  static int expandKey(byte[] key, int off, int len, int[] encKeys, int[] decKeys) {
    return expandKey(key, off, len, 4, encKeys, decKeys);
  }

  /**
   * Expands len key bytes at off (16, 20, 24, 28 or 32) into the encryption round keys and the
   * same round keys in reverse round order for decryption, and returns the number of rounds.
   */
  static int expandKey(byte[] key, int off, int len, int nb, int[] encKeys, int[] decKeys) {
    if (len % 4 != 0 || len < 16 || len > 32 || key.length < off + len) {
      throw new ProtocolException("Specified key is not a valid size for this algorithm.");
    }
    int nk = len / 4;
    int rounds = Math.max(nk, nb) + 6;
    int total = nb * (rounds + 1);
    int rcon = 1;
    for (int i = 0; i < total; i++) {
      if (i < nk) {
        encKeys[i] = ((key[off + 4 * i] & 0xFF) << 24) | ((key[off + 4 * i + 1] & 0xFF) << 16)
            | ((key[off + 4 * i + 2] & 0xFF) << 8) | (key[off + 4 * i + 3] & 0xFF);
        continue;
      }
      int temp = encKeys[i - 1];
      if (i % nk == 0) {
        temp = subWord((temp << 8) | (temp >>> 24)) ^ (rcon << 24);
        rcon = mul(rcon, 2);
      }
      else if (nk > 6 && i % nk == 4) {
        temp = subWord(temp);
      }
      encKeys[i] = encKeys[i - nk] ^ temp;
    }
    for (int r = 0; r <= rounds; r++) {
      System.arraycopy(encKeys, (rounds - r) * nb, decKeys, r * nb, nb);
    }
    return rounds;
  }

  static void encryptBlock(byte[] block, int[] keys, int rounds) {
    encryptBlock(block, keys, rounds, 4);
  }

  static void decryptBlock(byte[] block, int[] keys, int rounds) {
    decryptBlock(block, keys, rounds, 4);
  }

  static void encryptBlock(byte[] block, int[] keys, int rounds, int nb) {
    addRoundKey(block, keys, 0, nb);
    for (int round = 1; round <= rounds; round++) {
      for (int i = 0; i < 4 * nb; i++) {
        block[i] = (byte) SBOX[block[i] & 0xFF];
      }
      shiftRows(block, nb, false);
      if (round != rounds) {
        mixColumns(block, nb, false);
      }
      addRoundKey(block, keys, round * nb, nb);
    }
  }

  /**
   * Decrypts with the round keys in reverse round order (the decKeys of expandKey).
   */
  static void decryptBlock(byte[] block, int[] keys, int rounds, int nb) {
    addRoundKey(block, keys, 0, nb);
    for (int round = 1; round <= rounds; round++) {
      shiftRows(block, nb, true);
      for (int i = 0; i < 4 * nb; i++) {
        block[i] = (byte) INV_SBOX[block[i] & 0xFF];
      }
      addRoundKey(block, keys, round * nb, nb);
      if (round != rounds) {
        mixColumns(block, nb, true);
      }
    }
  }

  private static void addRoundKey(byte[] block, int[] keys, int start, int nb) {
    for (int c = 0; c < nb; c++) {
      int w = keys[start + c];
      block[4 * c] ^= (byte) (w >>> 24);
      block[4 * c + 1] ^= (byte) (w >>> 16);
      block[4 * c + 2] ^= (byte) (w >>> 8);
      block[4 * c + 3] ^= (byte) w;
    }
  }

  private static void shiftRows(byte[] block, int nb, boolean inverse) {
    byte[] copy = block.clone();
    for (int r = 1; r < 4; r++) {
      int shift = (nb == 8 && r > 1) ? r + 1 : (nb == 7 && r == 3) ? 4 : r;
      for (int c = 0; c < nb; c++) {
        int from = inverse ? (c - shift + nb) % nb : (c + shift) % nb;
        block[4 * c + r] = copy[4 * from + r];
      }
    }
  }

  private static void mixColumns(byte[] block, int nb, boolean inverse) {
    int[] m = inverse ? new int[] {14, 11, 13, 9} : new int[] {2, 3, 1, 1};
    for (int c = 0; c < nb; c++) {
      int[] a = new int[4];
      for (int r = 0; r < 4; r++) {
        a[r] = block[4 * c + r] & 0xFF;
      }
      for (int r = 0; r < 4; r++) {
        block[4 * c + r] = (byte) (mul(m[0], a[r]) ^ mul(m[1], a[(r + 1) % 4]) ^ mul(m[2], a[(r + 2) % 4]) ^ mul(m[3], a[(r + 3) % 4]));
      }
    }
  }

  private static int subWord(int w) {
    return (SBOX[w >>> 24] << 24) | (SBOX[(w >>> 16) & 0xFF] << 16) | (SBOX[(w >>> 8) & 0xFF] << 8) | SBOX[w & 0xFF];
  }

  // Multiplication in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1.
  private static int mul(int a, int b) {
    int result = 0;
    while (b != 0) {
      if ((b & 1) != 0) {
        result ^= a;
      }
      a <<= 1;
      if ((a & 0x100) != 0) {
        a ^= 0x11B;
      }
      b >>>= 1;
    }
    return result;
  }

  /**
   * An AES transform; in OFB, CFB and CTR mode both directions use the forward function.
   */
  private static final class Transform extends BlockCipher {
    private final int[] keys = new int[120];
    private final int rounds;
    private final int nb;
    private final boolean inverse;

    Transform(byte[] key, byte[] iv, int blockBytes, int mode, int padding, int feedbackSize, boolean decrypt) {
      super(iv, blockBytes, blockBytes, mode, padding, feedbackSize);
      this.nb = blockBytes / 4;
      this.inverse = decrypt && mode != 3 && mode != 4 && mode != 6;
      int[] other = new int[120];
      this.rounds = this.inverse ? expandKey(key, 0, key.length, nb, other, keys) : expandKey(key, 0, key.length, nb, keys, other);
      this.decrypting = decrypt;
      this.initialized = true;
      this.ready = true;
    }

    @Override
    protected void processBlock() {
      if (inverse) {
        decryptBlock(block, keys, rounds, nb);
      }
      else {
        encryptBlock(block, keys, rounds, nb);
      }
    }
  }
}
