package ObroVo;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA key parameters as unsigned big-endian bytes: modulus and public exponent, and for a private
 * key the private exponent d with, when known, the CRT values p, q, dp, dq and inverseQ.
 */
public class HostKeySignature {
  public byte[] modulus;
  public byte[] exponent;
  public byte[] d;
  public byte[] p;
  public byte[] q;
  public byte[] dp;
  public byte[] dq;
  public byte[] inverseQ;

  /**
   * The JCA public key of modulus and exponent, from the given provider (null for the default).
   */
  public PublicKey toPublicKey(String provider) throws CryptoException {
    if (modulus == null || exponent == null) {
      throw new CryptoException("RSA error: the key has no public part.");
    }
    try {
      return keyFactory(provider).generatePublic(new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent)));
    }
    catch (GeneralSecurityException e) {
      throw new CryptoException("RSA error: " + e.getMessage(), e);
    }
  }

  /**
   * The JCA private key, with the CRT values when all of them are set.
   */
  public PrivateKey toPrivateKey(String provider) throws CryptoException {
    if (modulus == null || d == null) {
      throw new CryptoException("RSA error: the key has no private part.");
    }
    try {
      BigInteger n = new BigInteger(1, modulus);
      if (exponent != null && p != null && q != null && dp != null && dq != null && inverseQ != null) {
        return keyFactory(provider).generatePrivate(new RSAPrivateCrtKeySpec(n, new BigInteger(1, exponent), new BigInteger(1, d),
            new BigInteger(1, p), new BigInteger(1, q), new BigInteger(1, dp), new BigInteger(1, dq), new BigInteger(1, inverseQ)));
      }
      return keyFactory(provider).generatePrivate(new RSAPrivateKeySpec(n, new BigInteger(1, d)));
    }
    catch (GeneralSecurityException e) {
      throw new CryptoException("RSA error: " + e.getMessage(), e);
    }
  }

  private static KeyFactory keyFactory(String provider) throws GeneralSecurityException {
    return provider == null ? KeyFactory.getInstance("RSA") : KeyFactory.getInstance("RSA", provider);
  }
}
