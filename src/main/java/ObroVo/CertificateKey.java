package ObroVo;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Hashtable;

/**
 * A key pair as a key store gives it (either key may be missing), with the properties that the
 * store knows of it.
 */
class CertificateKey {
  PublicKey publicKey;
  PrivateKey privateKey;
  Hashtable properties = new Hashtable();

  public CertificateKey() {
  }

  public CertificateKey(PublicKey publicKey) {
    this.publicKey = publicKey;
  }
}
