package ObroVo;

import java.security.DrbgParameters;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * A Hash_DRBG (SHA-256, the JDK's DRBG) that callers feed with entropy: each entropy input reseeds
 * it as additional input, and generate returns one output block of 32 bytes.
 */
class DrbgEngine {
  private static final int OUTPUT_BYTES = 32;
  private SecureRandom random;

  static SecureRandom createHashDrbg(byte[] personalisation) throws CryptoException {
    try {
      return SecureRandom.getInstance("DRBG",
          DrbgParameters.instantiation(256, DrbgParameters.Capability.RESEED_ONLY, personalisation));
    }
    catch (NoSuchAlgorithmException | IllegalArgumentException e) {
      throw new CryptoException("Could not create the hash DRBG: " + e.getMessage(), e);
    }
  }

  public void addEntropy(byte[] entropy, int size) throws CryptoException {
    addEntropyRange(entropy, 0, size);
  }

  public void addEntropyRange(byte[] entropy, int offset, int size) throws CryptoException {
    byte[] input = new byte[size];
    System.arraycopy(entropy, offset, input, 0, size);
    if (this.random == null) {
      // The first entropy personalises the instantiation.
      this.random = createHashDrbg(input);
    }
    else {
      this.random.reseed(DrbgParameters.reseed(false, input));
    }
  }

  public void addEntropyBytes(byte[] entropy) throws CryptoException {
    addEntropyRange(entropy, 0, entropy.length);
  }

  /**
   * The next 32 bytes of output.
   */
  public byte[] generate() {
    if (this.random == null) {
      try {
        this.random = createHashDrbg(null);
      }
      catch (CryptoException e) {
        throw new ProtocolException(e.getMessage());
      }
    }
    byte[] out = new byte[OUTPUT_BYTES];
    this.random.nextBytes(out);
    return out;
  }
}
