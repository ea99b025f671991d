package ObroVo;

/**
 * The ChaCha20 stream cipher for CipherBlockWriter: 20 rounds over a 16-word state of the
 * constants, a 128 or 256-bit key, the block counter and the nonce. A 12-byte nonce takes a 32-bit
 * counter (RFC 8439), an 8-byte nonce a 64-bit counter. transform XORs the key stream into a block
 * of up to 64 bytes and moves to the next counter.
 */
class StreamCipher {

  private final int[] state = new int[16];
  private boolean keyed;

  public void initialize(byte[] key, byte[] nonce, long counter) {
    if (key == null || (key.length != 16 && key.length != 32)) {
      throw new ProtocolException("The ChaCha20 key must be 16 or 32 bytes long.");
    }
    if (nonce == null || (nonce.length != 8 && nonce.length != 12)) {
      throw new ProtocolException("The ChaCha20 nonce must be 8 or 12 bytes long.");
    }
    byte[] constant = (key.length == 32 ? "expand 32-byte k" : "expand 16-byte k").getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    for (int i = 0; i < 4; i++) {
      state[i] = readInt(constant, 4 * i);
      state[4 + i] = readInt(key, 4 * i);
      state[8 + i] = readInt(key, key.length == 32 ? 16 + 4 * i : 4 * i);
    }
    if (nonce.length == 12) {
      state[12] = (int) counter;
      for (int i = 0; i < 3; i++) {
        state[13 + i] = readInt(nonce, 4 * i);
      }
    }
    else {
      state[12] = (int) counter;
      state[13] = (int) (counter >>> 32);
      state[14] = readInt(nonce, 0);
      state[15] = readInt(nonce, 4);
    }
    this.keyed = true;
  }

  /**
   * Clears the key and the state.
   */
  public void reset() {
    java.util.Arrays.fill(state, 0);
    this.keyed = false;
  }

  /**
   * XORs the next key stream block into data (at most 64 bytes) and advances the counter.
   */
  public void transform(byte[] data) {
    if (!keyed) {
      throw new ProtocolException("The ChaCha20 cipher is not initialized.");
    }
    int[] x = state.clone();
    for (int i = 0; i < 10; i++) {
      quarterRound(x, 0, 4, 8, 12);
      quarterRound(x, 1, 5, 9, 13);
      quarterRound(x, 2, 6, 10, 14);
      quarterRound(x, 3, 7, 11, 15);
      quarterRound(x, 0, 5, 10, 15);
      quarterRound(x, 1, 6, 11, 12);
      quarterRound(x, 2, 7, 8, 13);
      quarterRound(x, 3, 4, 9, 14);
    }
    for (int i = 0; i < Math.min(64, data.length); i++) {
      int word = x[i / 4] + state[i / 4];
      data[i] ^= (byte) (word >>> (8 * (i % 4)));
    }
    if (++state[12] == 0) {
      state[13]++;
    }
  }

  private static void quarterRound(int[] x, int a, int b, int c, int d) {
    x[a] += x[b];
    x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
    x[c] += x[d];
    x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
    x[a] += x[b];
    x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
    x[c] += x[d];
    x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
  }

  private static int readInt(byte[] b, int off) {
    return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
  }
}
