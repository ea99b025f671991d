package ObroVo;

/**
 * Password-based key bytes (PBKDF2 with HMAC-SHA1): successive deriveBytes calls return the
 * successive bytes of the derived stream.
 */
class PbeKeyGenerator {
  private final Pbkdf2Engine kdf = new Pbkdf2Engine();
  private int position;

  PbeKeyGenerator(byte[] password, byte[] salt, int iterations) {
    this.kdf.setHashAlgorithm("SHA1");
    this.kdf.setPassword(password);
    this.kdf.setSalt(salt);
    this.kdf.setIterations(iterations);
  }

  public byte[] deriveBytes(int count) throws CryptoException {
    this.kdf.setKeyBits((this.position + count) * 8);
    byte[] all = this.kdf.derive();
    byte[] out = new byte[count];
    System.arraycopy(all, this.position, out, 0, count);
    this.position += count;
    return out;
  }
}
