package ObroVo;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.EdDSAParameterSpec;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * DSA, ECDSA and EdDSA signatures and ECDH/XDH key agreement on the JCA of one provider (BCFIPS
 * unless another is given; null for the default providers). An EC key on an Edwards curve signs
 * with EdDSA, otherwise with ECDSA. Signatures are DER encoded, or r||s (IEEE P1363) after
 * setStrength(1). An empty hash name signs the data as a precomputed digest (EdDSA signs the
 * message itself). Errors are reported as ProtocolException.
 */
public class SignatureEngine {
  private final String algorithm;
  private final String provider;
  private DsaKey dsaKey;
  private EcKeyPair ecKey;
  private int keySize = 2048;
  private int format;

  public SignatureEngine(String algorithm) {
    this(algorithm, "BCFIPS");
  }

  public SignatureEngine(String algorithm, String provider) {
    this.algorithm = algorithm.toUpperCase();
    this.provider = provider;
  }

  public void init(DsaKey key) {
    this.dsaKey = key;
    this.ecKey = null;
  }

  public void init(EcKeyPair key) {
    this.ecKey = key;
    this.dsaKey = null;
  }

  /**
   * Forgets the key.
   */
  public void reset() {
    this.dsaKey = null;
    this.ecKey = null;
  }

  /**
   * The size of generated keys: bits for DSA, the curve type for EC keys.
   */
  public void setKeySize(int keySize) {
    this.keySize = keySize;
  }

  /**
   * The signature format: 0 DER, 1 r||s (IEEE P1363).
   */
  public void setStrength(int format) {
    this.format = format;
  }

  /**
   * Generates a key: a DsaKey for DSA, otherwise an EcKeyPair on the curve set by setKeySize.
   */
  public Object generateKeyPair(boolean includePrivate) {
    try {
      if (this.algorithm.equals("DSA")) {
        KeyPairGenerator generator = keyPairGenerator("DSA");
        generator.initialize(this.keySize);
        KeyPair pair = generator.generateKeyPair();
        DSAParams params = ((DSAPublicKey) pair.getPublic()).getParams();
        DsaKey key = new DsaKey();
        key.prime = unsigned(params.getP());
        key.subprime = unsigned(params.getQ());
        key.generator = unsigned(params.getG());
        key.publicValue = unsigned(((DSAPublicKey) pair.getPublic()).getY());
        if (includePrivate) {
          key.privateValue = unsigned(((DSAPrivateKey) pair.getPrivate()).getX());
        }
        return key;
      }
      int curve = this.keySize;
      EcKeyPair.checkCurve(curve);
      KeyPairGenerator generator;
      if (EcKeyPair.isNistCurve(curve)) {
        generator = keyPairGenerator("EC");
        generator.initialize(new ECGenParameterSpec(EcKeyPair.getCurveName(curve)));
      }
      else {
        generator = keyPairGenerator(EcKeyPair.getCurveName(curve));
      }
      return EcKeyPair.fromKeyPair(curve, generator.generateKeyPair(), includePrivate);
    }
    catch (GeneralSecurityException | CryptoException e) {
      throw new ProtocolException("Could not generate key: " + e.getMessage());
    }
  }

  public byte[] sign(byte[] data, String hashAlgorithm) {
    try {
      Signature signature = signature(hashAlgorithm, null);
      signature.initSign(privateKey());
      signature.update(data);
      return signature.sign();
    }
    catch (GeneralSecurityException | CryptoException e) {
      throw new ProtocolException(this.algorithm + " error: Could not generate signature: " + e.getMessage());
    }
  }

  public boolean verify(byte[] signatureBytes, String hashAlgorithm, byte[] data) {
    try {
      Signature signature = signature(hashAlgorithm, null);
      signature.initVerify(publicKey());
      signature.update(data);
      return signature.verify(signatureBytes);
    }
    catch (java.security.SignatureException e) {
      return false;
    }
    catch (GeneralSecurityException | CryptoException e) {
      throw new ProtocolException(this.algorithm + " error: Could not verify signature: " + e.getMessage());
    }
  }

  /**
   * EdDSA with pre-hashing (Ed25519ph/Ed448ph) and a context.
   */
  public byte[] signWithContext(byte[] data, boolean preHash, byte[] context) {
    try {
      Signature signature = signature("", new EdDSAParameterSpec(preHash, context));
      signature.initSign(privateKey());
      signature.update(data);
      return signature.sign();
    }
    catch (GeneralSecurityException | CryptoException e) {
      throw new ProtocolException("EdDSA error: Could not generate signature: " + e.getMessage());
    }
  }

  public boolean verifyWithContext(byte[] data, byte[] signatureBytes, boolean preHash, byte[] context) {
    try {
      Signature signature = signature("", new EdDSAParameterSpec(preHash, context));
      signature.initVerify(publicKey());
      signature.update(data);
      return signature.verify(signatureBytes);
    }
    catch (java.security.SignatureException e) {
      return false;
    }
    catch (GeneralSecurityException | CryptoException e) {
      throw new ProtocolException("EdDSA error: Could not verify signature: " + e.getMessage());
    }
  }

  /**
   * The shared secret with the other key. Version 0 returns it as it is; version 1 derives 48
   * bytes with the TLS 1.0/1.1 PRF and version 2 with the TLS 1.2 PRF (SHA-256), from the label
   * and the seed context || additional.
   */
  public byte[] deriveSecret(EcKeyPair other, int version, byte[] label, byte[] context, byte[] additional) {
    byte[] z = agree(other);
    if (version <= 0) {
      return z;
    }
    byte[] seed = concat(nonNull(label), nonNull(context), nonNull(additional));
    try {
      if (version == 1) {
        int half = (z.length + 1) / 2;
        byte[] md5 = pHash("HmacMD5", java.util.Arrays.copyOfRange(z, 0, half), seed, 48);
        byte[] sha1 = pHash("HmacSHA1", java.util.Arrays.copyOfRange(z, z.length - half, z.length), seed, 48);
        for (int i = 0; i < 48; i++) {
          md5[i] ^= sha1[i];
        }
        return md5;
      }
      return pHash("HmacSHA256", z, seed, 48);
    }
    catch (GeneralSecurityException e) {
      throw new ProtocolException("Could not derive secret: " + e.getMessage());
    }
  }

  /**
   * The shared secret with the other key through HKDF (RFC 5869) with the hash: extracted with the
   * salt, then expanded to one hash length with label || additionalInfo || protocolInfo || info.
   */
  public byte[] deriveSecretWithLabel(EcKeyPair other, String hashAlgorithm, byte[] label, byte[] additionalInfo, byte[] protocolInfo, byte[] salt, byte[] info) {
    byte[] z = agree(other);
    String macName = "Hmac" + ProviderHashAlgorithm.jceName(hashAlgorithm).replace("-", "");
    try {
      Mac mac = this.provider == null ? Mac.getInstance(macName) : Mac.getInstance(macName, this.provider);
      byte[] extractKey = salt == null || salt.length == 0 ? new byte[mac.getMacLength()] : salt;
      mac.init(new SecretKeySpec(extractKey, macName));
      byte[] prk = mac.doFinal(z);
      mac.init(new SecretKeySpec(prk, macName));
      mac.update(concat(nonNull(label), nonNull(additionalInfo), concat(nonNull(protocolInfo), nonNull(info), new byte[] {1})));
      return mac.doFinal();
    }
    catch (GeneralSecurityException e) {
      throw new ProtocolException("Could not derive secret: " + e.getMessage());
    }
  }

  private byte[] agree(EcKeyPair other) {
    try {
      if (this.ecKey == null) {
        throw new CryptoException("No EC key.");
      }
      int curve = this.ecKey.curveType;
      if (curve == 3 || curve == 4) {
        throw new CryptoException("Key agreement is not defined on Edwards curves.");
      }
      String name = EcKeyPair.isNistCurve(curve) ? "ECDH" : "XDH";
      KeyAgreement agreement = this.provider == null ? KeyAgreement.getInstance(name) : KeyAgreement.getInstance(name, this.provider);
      agreement.init(this.ecKey.toPrivateKey(this.provider));
      agreement.doPhase(other.toPublicKey(this.provider), true);
      return agreement.generateSecret();
    }
    catch (GeneralSecurityException | CryptoException e) {
      throw new ProtocolException("Could not derive secret: " + e.getMessage());
    }
  }

  private Signature signature(String hashAlgorithm, EdDSAParameterSpec edParams) throws GeneralSecurityException {
    String name;
    boolean edwards = this.ecKey != null && (this.ecKey.curveType == 3 || this.ecKey.curveType == 4);
    if (edwards) {
      name = EcKeyPair.getCurveName(this.ecKey.curveType);
    }
    else {
      String hash = hashAlgorithm == null || hashAlgorithm.length() == 0 ? "NONE" : ProviderHashAlgorithm.jceName(hashAlgorithm).replace("-", "");
      name = hash + "with" + (this.ecKey != null ? "ECDSA" : "DSA") + (this.format == 1 ? "inP1363Format" : "");
    }
    Signature signature = this.provider == null ? Signature.getInstance(name) : Signature.getInstance(name, this.provider);
    if (edParams != null) {
      if (!edwards) {
        throw new GeneralSecurityException("A context is supported by EdDSA only.");
      }
      signature.setParameter(edParams);
    }
    return signature;
  }

  private PrivateKey privateKey() throws CryptoException {
    if (this.ecKey != null) {
      return this.ecKey.toPrivateKey(this.provider);
    }
    if (this.dsaKey != null) {
      return this.dsaKey.toPrivateKey(this.provider);
    }
    throw new CryptoException("No key.");
  }

  private PublicKey publicKey() throws CryptoException {
    if (this.ecKey != null) {
      return this.ecKey.toPublicKey(this.provider);
    }
    if (this.dsaKey != null) {
      return this.dsaKey.toPublicKey(this.provider);
    }
    throw new CryptoException("No key.");
  }

  private KeyPairGenerator keyPairGenerator(String name) throws GeneralSecurityException {
    return this.provider == null ? KeyPairGenerator.getInstance(name) : KeyPairGenerator.getInstance(name, this.provider);
  }

  // P_hash of TLS: HMAC(secret, A(i) || seed) with A(0) = seed, A(i) = HMAC(secret, A(i-1)).
  private static byte[] pHash(String macName, byte[] secret, byte[] seed, int length) throws GeneralSecurityException {
    Mac mac = Mac.getInstance(macName);
    mac.init(new SecretKeySpec(secret.length == 0 ? new byte[1] : secret, macName));
    byte[] out = new byte[length];
    byte[] a = seed;
    for (int pos = 0; pos < length;) {
      a = mac.doFinal(a);
      mac.update(a);
      byte[] block = mac.doFinal(seed);
      int n = Math.min(block.length, length - pos);
      System.arraycopy(block, 0, out, pos, n);
      pos += n;
    }
    return out;
  }

  private static byte[] unsigned(BigInteger value) {
    byte[] bytes = value.toByteArray();
    return bytes[0] == 0 && bytes.length > 1 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
  }

  private static byte[] nonNull(byte[] bytes) {
    return bytes == null ? new byte[0] : bytes;
  }

  private static byte[] concat(byte[] a, byte[] b, byte[] c) {
    byte[] out = new byte[a.length + b.length + c.length];
    System.arraycopy(a, 0, out, 0, a.length);
    System.arraycopy(b, 0, out, a.length, b.length);
    System.arraycopy(c, 0, out, a.length + b.length, c.length);
    return out;
  }
}
