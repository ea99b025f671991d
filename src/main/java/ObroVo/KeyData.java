package ObroVo;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * The numbers of an asymmetric key as a key file holds them, and the JCA keys made from them.
 * keyType tells the kind (2 DSA, 3 EC); subclasses build the keys and tell their size.
 */
abstract class KeyData {
  int keyType;
  PublicKey publicKey;
  PrivateKey privateKey;

  /** The size of the key in bits, 0 when it is not known. */
  public abstract int getKeyBits();

  /** The key factory of the algorithm, from the named JCA provider or, with none, the default. */
  protected static KeyFactory getKeyFactory(String algorithm, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
    if (provider == null || provider.length() == 0) {
      return KeyFactory.getInstance(algorithm);
    }
    return KeyFactory.getInstance(algorithm, provider);
  }
}
