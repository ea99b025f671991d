package ObroVo;

import java.security.SecureRandom;

/**
 * NIST SP 800-90A Hash_DRBG with SHA-256 at 256-bit strength (the JDK's DRBG).
 */
class HashDrbgEngine extends RandomSource {
  private final SecureRandom random;

  HashDrbgEngine() throws CryptoException {
    this.random = DrbgEngine.createHashDrbg(null);
  }

  @Override
  public void nextBytes(byte[] bytes) {
    this.random.nextBytes(bytes);
  }
}
