/*
 * Wraps Diffie-Hellman key generation and agreement through the BCFIPS provider, exchanging keys
 * as raw BigIntegers. generateKeyPair returns {private x, public y} for prime n and generator g;
 * computeSecret takes a peer public value and this side's private value over the same n and g. Any
 * failure is rethrown as CryptoException carrying only the message.
 */
package ObroVo;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public class DiffieHellman {
  public static BigInteger[] generateKeyPair(BigInteger g, BigInteger n, int len) throws CryptoException {
    try {
      // DHParameterSpec takes (p, g, l), so n is the prime, and len/8 is passed as the
      // private-value length.
      DHParameterSpec spec = new DHParameterSpec(n, g, len / 8);
      KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DH", "BCFIPS");
      keyGen.initialize(spec, SecureRandom.getInstance("DEFAULT", "BCFIPS"));
      KeyPair pair = keyGen.generateKeyPair();
      BigInteger d = ((DHPrivateKey)pair.getPrivate()).getX();
      BigInteger q = ((DHPublicKey)pair.getPublic()).getY();
      return new BigInteger[] { d, q };
    } catch (Exception e) {
      throw new CryptoException(e.getMessage());
    } 
  }
  
  /**
   * q is the other side's public value and d this side's private value; both must use the same n
   * and g that generated the pair.
   */
  public static byte[] computeSecret(BigInteger q, BigInteger d, BigInteger n, BigInteger g) throws CryptoException {
    try {
      DHPublicKeySpec defPublicKeySpec = new DHPublicKeySpec(q, n, g);
      DHPrivateKeySpec dpkSpec = new DHPrivateKeySpec(d, n, g);
      KeyFactory keyFact = KeyFactory.getInstance("DH", "BCFIPS");
      PublicKey pub = keyFact.generatePublic(defPublicKeySpec);
      PrivateKey priv = keyFact.generatePrivate(dpkSpec);
      KeyAgreement keyAgree = KeyAgreement.getInstance("DH", "BCFIPS");
      keyAgree.init(priv);
      keyAgree.doPhase(pub, true);
      return keyAgree.generateSecret();
    } catch (Exception e) {
      throw new CryptoException(e.getMessage());
    } 
  }
}
