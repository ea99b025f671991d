package ObroVo;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 (RFC 8018) with HMAC over a named hash (SHA-1 by default) on javax.crypto.Mac; the
 * password is taken as raw bytes.
 */
class Pbkdf2Engine {
  private String hashAlgorithm = "SHA1";
  private int keyBits = 160;
  private byte[] password = new byte[0];
  private byte[] salt = new byte[0];
  private int iterations = 1000;

  public void setHashAlgorithm(String hashAlgorithm) {
    this.hashAlgorithm = hashAlgorithm;
  }

  public void setKeyBits(int keyBits) {
    this.keyBits = keyBits;
  }

  public void setPassword(byte[] password) {
    this.password = password.clone();
  }

  public void setSalt(byte[] salt) {
    this.salt = salt.clone();
  }

  public void setIterations(int iterations) {
    this.iterations = iterations;
  }

  /**
   * The derived key of keyBits / 8 bytes.
   */
  public byte[] derive() throws CryptoException {
    if (this.iterations < 1 || this.keyBits < 8) {
      throw new CryptoException("PBKDF2 needs at least one iteration and a key of at least 8 bits.");
    }
    String macName = "Hmac" + ProviderHashAlgorithm.jceName(this.hashAlgorithm).replace("-", "");
    try {
      Mac mac = Mac.getInstance(macName);
      // HMAC pads the key with zeros, so an empty password equals a single zero byte.
      mac.init(new SecretKeySpec(this.password.length == 0 ? new byte[1] : this.password, macName));
      byte[] key = new byte[this.keyBits / 8];
      int hashLength = mac.getMacLength();
      for (int block = 1, pos = 0; pos < key.length; block++, pos += hashLength) {
        mac.update(this.salt);
        mac.update(new byte[] {(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
        byte[] u = mac.doFinal();
        byte[] t = u.clone();
        for (int i = 1; i < this.iterations; i++) {
          u = mac.doFinal(u);
          for (int j = 0; j < t.length; j++) {
            t[j] ^= u[j];
          }
        }
        System.arraycopy(t, 0, key, pos, Math.min(hashLength, key.length - pos));
      }
      return key;
    }
    catch (GeneralSecurityException e) {
      throw new CryptoException("PBKDF2 with " + this.hashAlgorithm + " failed: " + e.getMessage(), e);
    }
  }
}
