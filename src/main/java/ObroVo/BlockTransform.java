package ObroVo;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The CAST-128 (CAST5) block function for FeedbackCipherMode and StreamCipherEngine. The JDK has
 * no CAST-128, and its eight S-boxes are fixed tables, so the block function runs on the CAST5
 * cipher of an installed JCE provider (e.g. Bouncy Castle). initKey keeps the key (5 to 16 bytes)
 * in byteKey with its length in wordKey[0] and returns the round count (12 for keys of up to 80
 * bits, otherwise 16).
 */
final class BlockTransform {

  private BlockTransform() {
  }

  static int initKey(byte[] key, int[] wordKey, byte[] byteKey) {
    if (key == null || key.length < 5 || key.length > 16) {
      throw new ProtocolException("Specified key is not a valid size for this algorithm.");
    }
    Arrays.fill(byteKey, (byte) 0);
    System.arraycopy(key, 0, byteKey, 0, key.length);
    wordKey[0] = key.length;
    return key.length <= 10 ? 12 : 16;
  }

  static void forwardBlock(byte[] block, int[] wordKey, byte[] byteKey, int rounds) throws CryptoException {
    crypt(block, wordKey, byteKey, Cipher.ENCRYPT_MODE);
  }

  static void inverseBlock(byte[] block, int[] wordKey, byte[] byteKey, int rounds) throws CryptoException {
    crypt(block, wordKey, byteKey, Cipher.DECRYPT_MODE);
  }

  private static void crypt(byte[] block, int[] wordKey, byte[] byteKey, int direction) throws CryptoException {
    try {
      Cipher cipher = Cipher.getInstance("CAST5/ECB/NoPadding");
      cipher.init(direction, new SecretKeySpec(byteKey, 0, wordKey[0], "CAST5"));
      cipher.doFinal(block, 0, 8, block, 0);
    }
    catch (GeneralSecurityException e) {
      throw new CryptoException("CAST-128 needs a JCE provider with CAST5: " + e.getMessage(), e);
    }
  }
}
