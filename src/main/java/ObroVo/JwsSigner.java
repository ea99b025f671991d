package ObroVo;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;

/*
 * RSA signer of a JWS: loads the private key of a certificate store and signs the input text
 * with RSASSA-PKCS1-v1_5 and SHA-256, SHA-384 or SHA-512 (hash algorithm 2, 3 or 4).
 */
class JwsSigner {
  private final Pkcs12Store store;
  private int hashAlgorithm = 2;
  private String inputText = "";
  private byte[] signature = new byte[0];

  public JwsSigner(Object callback, Object context) {
    this.store = new Pkcs12Store();
  }

  public void setHashAlgorithm(int algorithm) {
    if (algorithm < 2 || algorithm > 4) {
      throw new AsnException(102, "Unsupported hash algorithm: " + algorithm);
    }
    hashAlgorithm = algorithm;
  }

  public void loadCertificate(int storeType, String store, String password, String subject) {
    this.store.loadCertificate(storeType, store, password, subject);
  }

  public void loadCertificate(int storeType, String store, String password, String subject, String settings) {
    this.store.loadCertificate(storeType, store, password, subject, settings);
  }

  public void loadCertificate(int storeType, byte[] store, String password, String subject) {
    this.store.loadCertificate(storeType, store, password, subject);
  }

  public void loadCertificate(int storeType, byte[] store, String password, String subject, String settings) {
    this.store.loadCertificate(storeType, store, password, subject, settings);
  }

  public void setInputText(String text) {
    inputText = text == null ? "" : text;
  }

  public void sign() {
    Certificate cert = store.getCertificate();
    PrivateKey key = cert == null ? null : cert.getKeyInfo().getPrivateKey();
    if (key == null) {
      throw new AsnException(104, "The certificate has no private key to sign with.");
    }
    try {
      Signature s = Signature.getInstance(hashAlgorithm == 2 ? "SHA256withRSA" : hashAlgorithm == 3 ? "SHA384withRSA" : "SHA512withRSA");
      s.initSign(key);
      s.update(inputText.getBytes(StandardCharsets.UTF_8));
      signature = s.sign();
    } catch (java.security.GeneralSecurityException e) {
      throw new AsnException(e);
    }
  }

  public byte[] getSignature() {
    return signature;
  }
}
