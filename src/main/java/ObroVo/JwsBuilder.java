package ObroVo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;

/*
 * ECDSA signer of a JWS: signs the input text with the certificate's EC key using SHA-256, SHA-384
 * or SHA-512 (algorithm 2, 3 or 4, for ES256/384/512) and gives the signature as JWS wants it,
 * R and S each padded to the curve's size and joined.
 */
class JwsBuilder {
  private int algorithm = 2;
  private Certificate certificate;
  private String inputText = "";
  private byte[] signature = new byte[0];

  public void setAlgorithm(int algorithm) {
    if (algorithm < 2 || algorithm > 4) {
      throw new AsnException(102, "Unsupported signature algorithm: " + algorithm);
    }
    this.algorithm = algorithm;
  }

  public void setCertificate(Certificate certificate) {
    this.certificate = certificate;
  }

  public void setInputText(String text) {
    inputText = text == null ? "" : text;
  }

  public void sign() {
    PrivateKey key = certificate == null ? null : certificate.getKeyInfo().getPrivateKey();
    if (key == null) {
      throw new AsnException(104, "The certificate has no private key to sign with.");
    }
    int size = algorithm == 2 ? 32 : algorithm == 3 ? 48 : 66;
    try {
      Signature s = Signature.getInstance(algorithm == 2 ? "SHA256withECDSA" : algorithm == 3 ? "SHA384withECDSA" : "SHA512withECDSA");
      s.initSign(key);
      s.update(inputText.getBytes(StandardCharsets.UTF_8));
      signature = toJws(s.sign(), size);
    } catch (java.security.GeneralSecurityException e) {
      throw new AsnException(e);
    }
  }

  /** DER SEQUENCE { INTEGER r, INTEGER s } to r || s of the given size each. */
  private static byte[] toJws(byte[] der, int size) {
    int pos = 2;
    if ((der[1] & 0x80) != 0) {
      pos += der[1] & 0x7f;
    }
    byte[] out = new byte[2 * size];
    for (int part = 0; part < 2; part++) {
      int len = der[pos + 1] & 0xff;
      byte[] value = new byte[len];
      System.arraycopy(der, pos + 2, value, 0, len);
      byte[] unsigned = new BigInteger(1, value).toByteArray();
      int skip = unsigned.length > size ? unsigned.length - size : 0;
      System.arraycopy(unsigned, skip, out, part * size + size - (unsigned.length - skip), unsigned.length - skip);
      pos += 2 + len;
    }
    return out;
  }

  public byte[] getSignature() {
    return signature;
  }
}
