package ObroVo;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * DSA key parameters as unsigned big-endian bytes: prime p, subprime q, generator g, public value
 * y and, for a private key, x.
 */
public class DsaKey {
  public byte[] prime;
  public byte[] subprime;
  public byte[] generator;
  public byte[] publicValue;
  public byte[] privateValue;

  public PublicKey toPublicKey(String provider) throws CryptoException {
    if (prime == null || subprime == null || generator == null || publicValue == null) {
      throw new CryptoException("DSA error: the key has no public part.");
    }
    try {
      return keyFactory(provider).generatePublic(new DSAPublicKeySpec(new BigInteger(1, publicValue), new BigInteger(1, prime),
          new BigInteger(1, subprime), new BigInteger(1, generator)));
    }
    catch (GeneralSecurityException e) {
      throw new CryptoException("DSA error: " + e.getMessage(), e);
    }
  }

  public PrivateKey toPrivateKey(String provider) throws CryptoException {
    if (prime == null || subprime == null || generator == null || privateValue == null) {
      throw new CryptoException("DSA error: the key has no private part.");
    }
    try {
      return keyFactory(provider).generatePrivate(new DSAPrivateKeySpec(new BigInteger(1, privateValue), new BigInteger(1, prime),
          new BigInteger(1, subprime), new BigInteger(1, generator)));
    }
    catch (GeneralSecurityException e) {
      throw new CryptoException("DSA error: " + e.getMessage(), e);
    }
  }

  private static KeyFactory keyFactory(String provider) throws GeneralSecurityException {
    return provider == null ? KeyFactory.getInstance("DSA") : KeyFactory.getInstance("DSA", provider);
  }
}
