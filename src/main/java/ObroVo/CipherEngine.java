package ObroVo;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * RSA on the JCA of one provider (BCFIPS unless another is given; null for the default providers):
 * PKCS #1 v1.5 or OAEP encryption, signatures of a hash (PKCS #1 v1.5 with its DigestInfo, or
 * PSS) and of a stream. Hash names such as SHA1 or sha-256 are accepted; RAW signs the given bytes
 * as they are.
 */
public class CipherEngine {
  private final String algorithm;
  private final String provider;
  private HostKeySignature key;

  public CipherEngine(String algorithm) {
    this(algorithm, "BCFIPS");
  }

  public CipherEngine(String algorithm, String provider) {
    this.algorithm = algorithm;
    this.provider = provider;
  }

  public void initialize(HostKeySignature key) throws CryptoException {
    if (key == null || key.modulus == null) {
      throw new CryptoException("RSA error: no key.");
    }
    this.key = key;
  }

  public HostKeySignature getKey() {
    return this.key;
  }

  /**
   * Forgets the key.
   */
  public void reset() {
    this.key = null;
  }

  public byte[] encrypt(byte[] data, boolean oaep, byte[] label, String oaepHash, String mgfHash) throws CryptoException {
    return crypt(Cipher.ENCRYPT_MODE, data, oaep, label, oaepHash, mgfHash);
  }

  public byte[] decrypt(byte[] data, boolean oaep, byte[] label, String oaepHash, String mgfHash) throws CryptoException {
    return crypt(Cipher.DECRYPT_MODE, data, oaep, label, oaepHash, mgfHash);
  }

  private byte[] crypt(int direction, byte[] data, boolean oaep, byte[] label, String oaepHash, String mgfHash) throws CryptoException {
    checkKey();
    try {
      Cipher cipher = cipher(oaep ? "RSA/ECB/OAEPPadding" : "RSA/ECB/PKCS1Padding");
      java.security.Key k = direction == Cipher.ENCRYPT_MODE ? this.key.toPublicKey(this.provider) : this.key.toPrivateKey(this.provider);
      if (oaep) {
        String hash = hashName(oaepHash, "SHA-1");
        OAEPParameterSpec spec = new OAEPParameterSpec(hash, "MGF1", new MGF1ParameterSpec(hashName(mgfHash, hash)),
            new PSource.PSpecified(label == null ? new byte[0] : label));
        cipher.init(direction, k, spec);
      }
      else {
        cipher.init(direction, k);
      }
      return cipher.doFinal(data);
    }
    catch (GeneralSecurityException e) {
      throw new CryptoException("RSA error: " + e.getMessage(), e);
    }
  }

  /**
   * Signs a stream with the hash algorithm, PKCS #1 v1.5 or PSS (saltLength -1: the hash length).
   */
  public byte[] encryptStream(String hashAlgorithm, InputStream stream, boolean pss, int saltLength) throws CryptoException {
    checkKey();
    try {
      Signature signature = streamSignature(hashAlgorithm, pss, saltLength);
      signature.initSign(this.key.toPrivateKey(this.provider));
      feed(signature, stream);
      return signature.sign();
    }
    catch (GeneralSecurityException | IOException e) {
      throw new CryptoException("RSA error: Could not generate signature: " + e.getMessage(), e);
    }
  }

  public boolean verifyStream(InputStream stream, String hashAlgorithm, byte[] signatureBytes, boolean pss, int saltLength) throws CryptoException {
    checkKey();
    try {
      Signature signature = streamSignature(hashAlgorithm, pss, saltLength);
      signature.initVerify(this.key.toPublicKey(this.provider));
      feed(signature, stream);
      return signature.verify(signatureBytes);
    }
    catch (GeneralSecurityException | IOException e) {
      throw new CryptoException("RSA error: Could not verify signature: " + e.getMessage(), e);
    }
  }

  /**
   * Signs a hash computed with hashAlgorithm.
   */
  public byte[] encryptWithKey(byte[] hash, String hashAlgorithm, boolean pss, String mgfHash, int saltLength) throws CryptoException {
    checkKey();
    try {
      if (pss) {
        String hashName = hashName(hashAlgorithm, "SHA-256");
        byte[] encoded = pssEncode(hash, hashName, hashName(mgfHash, hashName), saltLength, modulusBits() - 1);
        Cipher raw = cipher("RSA/ECB/NoPadding");
        raw.init(Cipher.ENCRYPT_MODE, this.key.toPrivateKey(this.provider));
        return raw.doFinal(encoded);
      }
      Signature signature = this.provider == null ? Signature.getInstance("NONEwithRSA") : Signature.getInstance("NONEwithRSA", this.provider);
      signature.initSign(this.key.toPrivateKey(this.provider));
      signature.update(digestInfo(hashAlgorithm, hash));
      return signature.sign();
    }
    catch (GeneralSecurityException e) {
      throw new CryptoException("RSA error: Could not generate signature: " + e.getMessage(), e);
    }
  }

  /**
   * Verifies the signature of a hash; adjustLength left-pads a short signature with zeros.
   */
  public boolean verify(byte[] signatureBytes, String hashAlgorithm, byte[] hash, boolean pss, String mgfHash, int saltLength, boolean adjustLength) throws CryptoException {
    checkKey();
    int modulusBytes = (modulusBits() + 7) / 8;
    byte[] sig = signatureBytes;
    if (adjustLength && sig.length < modulusBytes) {
      sig = new byte[modulusBytes];
      System.arraycopy(signatureBytes, 0, sig, modulusBytes - signatureBytes.length, signatureBytes.length);
    }
    try {
      if (pss) {
        Cipher raw = cipher("RSA/ECB/NoPadding");
        raw.init(Cipher.DECRYPT_MODE, this.key.toPublicKey(this.provider));
        byte[] em = raw.doFinal(sig);
        String hashName = hashName(hashAlgorithm, "SHA-256");
        return pssVerify(hash, em, hashName, hashName(mgfHash, hashName), saltLength, modulusBits() - 1);
      }
      Signature signature = this.provider == null ? Signature.getInstance("NONEwithRSA") : Signature.getInstance("NONEwithRSA", this.provider);
      signature.initVerify(this.key.toPublicKey(this.provider));
      signature.update(digestInfo(hashAlgorithm, hash));
      return signature.verify(sig);
    }
    catch (GeneralSecurityException e) {
      return false;
    }
  }

  private Signature streamSignature(String hashAlgorithm, boolean pss, int saltLength) throws GeneralSecurityException {
    String hashName = hashName(hashAlgorithm, "SHA-256");
    if (pss) {
      Signature signature = this.provider == null ? Signature.getInstance("RSASSA-PSS") : Signature.getInstance("RSASSA-PSS", this.provider);
      int salt = saltLength < 0 ? MessageDigest.getInstance(hashName).getDigestLength() : saltLength;
      signature.setParameter(new PSSParameterSpec(hashName, "MGF1", new MGF1ParameterSpec(hashName), salt, 1));
      return signature;
    }
    String name = hashName.replace("-", "") + "with" + this.algorithm;
    return this.provider == null ? Signature.getInstance(name) : Signature.getInstance(name, this.provider);
  }

  private static void feed(Signature signature, InputStream stream) throws IOException, GeneralSecurityException {
    byte[] buffer = new byte[32768];
    int count;
    while ((count = stream.read(buffer)) > 0) {
      signature.update(buffer, 0, count);
    }
  }

  private Cipher cipher(String transformation) throws GeneralSecurityException {
    return this.provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, this.provider);
  }

  private int modulusBits() {
    return new BigInteger(1, this.key.modulus).bitLength();
  }

  private void checkKey() throws CryptoException {
    if (this.key == null) {
      throw new CryptoException("RSA error: no key.");
    }
  }

  private static String hashName(String name, String fallback) {
    return name == null || name.length() == 0 ? fallback : ProviderHashAlgorithm.jceName(name);
  }

  // The DER DigestInfo of PKCS #1 v1.5 around a hash; RAW (or no name) leaves the bytes as they are.
  private static byte[] digestInfo(String hashAlgorithm, byte[] hash) throws CryptoException {
    if (hashAlgorithm == null || hashAlgorithm.length() == 0 || hashAlgorithm.equalsIgnoreCase("RAW")) {
      return hash;
    }
    String name = hashName(hashAlgorithm, "");
    String prefix;
    switch (name) {
      case "MD5": prefix = "3020300c06082a864886f70d020505000410"; break;
      case "SHA-1": prefix = "3021300906052b0e03021a05000414"; break;
      case "SHA-224": prefix = "302d300d06096086480165030402040500041c"; break;
      case "SHA-256": prefix = "3031300d060960864801650304020105000420"; break;
      case "SHA-384": prefix = "3041300d060960864801650304020205000430"; break;
      case "SHA-512": prefix = "3051300d060960864801650304020305000440"; break;
      default: throw new CryptoException("RSA error: unsupported hash algorithm " + hashAlgorithm + ".");
    }
    byte[] info = new byte[prefix.length() / 2 + hash.length];
    for (int i = 0; i < prefix.length() / 2; i++) {
      info[i] = (byte) Integer.parseInt(prefix.substring(2 * i, 2 * i + 2), 16);
    }
    System.arraycopy(hash, 0, info, prefix.length() / 2, hash.length);
    return info;
  }

  // EMSA-PSS encoding (RFC 8017, 9.1.1) of a hash.
  private static byte[] pssEncode(byte[] mHash, String hashName, String mgfName, int saltLength, int emBits) throws GeneralSecurityException {
    MessageDigest md = MessageDigest.getInstance(hashName);
    int hLen = md.getDigestLength();
    int sLen = saltLength < 0 ? hLen : saltLength;
    int emLen = (emBits + 7) / 8;
    if (emLen < hLen + sLen + 2) {
      throw new GeneralSecurityException("The key is too short for PSS.");
    }
    byte[] salt = new byte[sLen];
    new SecureRandom().nextBytes(salt);
    md.update(new byte[8]);
    md.update(mHash);
    byte[] h = md.digest(salt);
    byte[] db = new byte[emLen - hLen - 1];
    db[db.length - sLen - 1] = 1;
    System.arraycopy(salt, 0, db, db.length - sLen, sLen);
    byte[] mask = mgf1(h, db.length, mgfName);
    for (int i = 0; i < db.length; i++) {
      db[i] ^= mask[i];
    }
    db[0] &= (byte) (0xFF >>> (8 * emLen - emBits));
    byte[] em = new byte[emLen];
    System.arraycopy(db, 0, em, 0, db.length);
    System.arraycopy(h, 0, em, db.length, hLen);
    em[emLen - 1] = (byte) 0xBC;
    return em;
  }

  // EMSA-PSS verification (RFC 8017, 9.1.2); em is the result of the public operation.
  private static boolean pssVerify(byte[] mHash, byte[] raw, String hashName, String mgfName, int saltLength, int emBits) throws GeneralSecurityException {
    MessageDigest md = MessageDigest.getInstance(hashName);
    int hLen = md.getDigestLength();
    int emLen = (emBits + 7) / 8;
    byte[] em = new byte[emLen];
    System.arraycopy(raw, Math.max(0, raw.length - emLen), em, Math.max(0, emLen - raw.length), Math.min(raw.length, emLen));
    if (em[emLen - 1] != (byte) 0xBC || emLen < hLen + 2) {
      return false;
    }
    byte[] db = java.util.Arrays.copyOfRange(em, 0, emLen - hLen - 1);
    byte[] h = java.util.Arrays.copyOfRange(em, emLen - hLen - 1, emLen - 1);
    byte[] mask = mgf1(h, db.length, mgfName);
    for (int i = 0; i < db.length; i++) {
      db[i] ^= mask[i];
    }
    db[0] &= (byte) (0xFF >>> (8 * emLen - emBits));
    int pos = 0;
    while (pos < db.length && db[pos] == 0) {
      pos++;
    }
    if (pos == db.length || db[pos] != 1) {
      return false;
    }
    byte[] salt = java.util.Arrays.copyOfRange(db, pos + 1, db.length);
    if (saltLength >= 0 && salt.length != saltLength) {
      return false;
    }
    md.update(new byte[8]);
    md.update(mHash);
    return MessageDigest.isEqual(h, md.digest(salt));
  }

  private static byte[] mgf1(byte[] seed, int length, String hashName) throws GeneralSecurityException {
    MessageDigest md = MessageDigest.getInstance(hashName);
    byte[] out = new byte[length];
    for (int counter = 0, pos = 0; pos < length; counter++) {
      md.update(seed);
      md.update(new byte[] {(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter});
      byte[] block = md.digest();
      int n = Math.min(block.length, length - pos);
      System.arraycopy(block, 0, out, pos, n);
      pos += n;
    }
    return out;
  }
}
