package ObroVo;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 of a byte array (javax.crypto.Mac).
 */
final class HmacUtils {

  private HmacUtils() {
  }

  static byte[] hmac(byte[] data, byte[] key) throws CryptoException {
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      // HMAC pads the key with zeros, so an empty key is the same as a single zero byte, which
      // SecretKeySpec accepts.
      mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA1"));
      return mac.doFinal(data);
    }
    catch (GeneralSecurityException e) {
      throw new CryptoException("HMAC-SHA1 failed: " + e.getMessage(), e);
    }
  }
}
