package ObroVo;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.EdECPrivateKey;
import java.security.interfaces.XECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EdECPrivateKeySpec;
import java.security.spec.NamedParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.security.spec.XECPrivateKeySpec;

/**
 * An elliptic curve key: the curve type (0 P-256, 1 P-384, 2 P-521, 3 Ed25519, 4 Ed448,
 * 5 X25519, 6 X448), the public key as the peer sees it (the uncompressed point 04||X||Y on the
 * NIST curves, the raw key bytes on the others) and, for a private key, the private value (the
 * big-endian scalar d, or the raw private key bytes). The static methods describe the curves.
 */
public class EcKeyPair {
  private static final String[] NAMES = {"secp256r1", "secp384r1", "secp521r1", "Ed25519", "Ed448", "X25519", "X448"};
  private static final String[] ALIASES = {"nistp256", "nistp384", "nistp521", "ed25519", "ed448", "curve25519", "curve448"};
  private static final String[] OIDS = {"1.2.840.10045.3.1.7", "1.3.132.0.34", "1.3.132.0.35", "1.3.101.112", "1.3.101.113", "1.3.101.110", "1.3.101.111"};
  private static final int[] KEY_BITS = {256, 384, 521, 256, 448, 256, 448};
  // DER SubjectPublicKeyInfo of the Edwards and Montgomery curves up to the raw key bytes.
  private static final String[] SPKI_PREFIX = {"302a300506032b6570032100", "3043300506032b6571033a00", "302a300506032b656e032100", "3042300506032b656f033900"};

  public int curveType = -1;
  public byte[] rawPublicKey;
  public byte[] privateKey;

  public EcKeyPair() {
  }

  public EcKeyPair(int curveType, byte[] publicKey) {
    this.curveType = curveType;
    this.rawPublicKey = publicKey == null ? null : publicKey.clone();
  }

  /**
   * The public key: on the NIST curves the point, uncompressed (04||X||Y) or compressed
   * (02 or 03 by the parity of Y, then X); on the other curves the raw key bytes.
   */
  public byte[] encodePublicKey(boolean compressed) {
    if (this.rawPublicKey == null || !isNistCurve(this.curveType) || !compressed) {
      return this.rawPublicKey == null ? null : this.rawPublicKey.clone();
    }
    int length = (this.rawPublicKey.length - 1) / 2;
    byte[] out = new byte[length + 1];
    out[0] = (byte) ((this.rawPublicKey[this.rawPublicKey.length - 1] & 1) == 0 ? 2 : 3);
    System.arraycopy(this.rawPublicKey, 1, out, 1, length);
    return out;
  }

  static boolean isNistCurve(int curveType) {
    return curveType >= 0 && curveType <= 2;
  }

  /**
   * The JCA key factory algorithm of the curve.
   */
  static String keyAlgorithm(int curveType) {
    return isNistCurve(curveType) ? "EC" : (curveType == 3 || curveType == 4) ? "EdDSA" : "XDH";
  }

  public PublicKey toPublicKey(String provider) throws CryptoException {
    checkCurve(this.curveType);
    if (this.rawPublicKey == null) {
      throw new CryptoException("The EC key has no public part.");
    }
    try {
      KeyFactory factory = keyFactory(this.curveType, provider);
      if (isNistCurve(this.curveType)) {
        int length = (this.rawPublicKey.length - 1) / 2;
        if (this.rawPublicKey[0] != 4 || this.rawPublicKey.length != 2 * length + 1) {
          throw new CryptoException("The EC public key is not an uncompressed point.");
        }
        BigInteger x = new BigInteger(1, java.util.Arrays.copyOfRange(this.rawPublicKey, 1, 1 + length));
        BigInteger y = new BigInteger(1, java.util.Arrays.copyOfRange(this.rawPublicKey, 1 + length, this.rawPublicKey.length));
        return factory.generatePublic(new ECPublicKeySpec(new ECPoint(x, y), parameterSpec(this.curveType)));
      }
      byte[] prefix = hex(SPKI_PREFIX[this.curveType - 3]);
      byte[] der = new byte[prefix.length + this.rawPublicKey.length];
      System.arraycopy(prefix, 0, der, 0, prefix.length);
      System.arraycopy(this.rawPublicKey, 0, der, prefix.length, this.rawPublicKey.length);
      return factory.generatePublic(new X509EncodedKeySpec(der));
    }
    catch (GeneralSecurityException e) {
      throw new CryptoException("Invalid EC public key: " + e.getMessage(), e);
    }
  }

  public PrivateKey toPrivateKey(String provider) throws CryptoException {
    checkCurve(this.curveType);
    if (this.privateKey == null) {
      throw new CryptoException("The EC key has no private part.");
    }
    try {
      KeyFactory factory = keyFactory(this.curveType, provider);
      if (isNistCurve(this.curveType)) {
        return factory.generatePrivate(new ECPrivateKeySpec(new BigInteger(1, this.privateKey), parameterSpec(this.curveType)));
      }
      NamedParameterSpec spec = new NamedParameterSpec(NAMES[this.curveType]);
      if (this.curveType == 3 || this.curveType == 4) {
        return factory.generatePrivate(new EdECPrivateKeySpec(spec, this.privateKey));
      }
      return factory.generatePrivate(new XECPrivateKeySpec(spec, this.privateKey));
    }
    catch (GeneralSecurityException e) {
      throw new CryptoException("Invalid EC private key: " + e.getMessage(), e);
    }
  }

  /**
   * The key of a JCA key pair on the curve; the private value only when includePrivate is set.
   */
  static EcKeyPair fromKeyPair(int curveType, KeyPair pair, boolean includePrivate) {
    EcKeyPair key = new EcKeyPair();
    key.curveType = curveType;
    int length = (KEY_BITS[curveType] + 7) / 8;
    if (isNistCurve(curveType)) {
      ECPoint w = ((ECPublicKey) pair.getPublic()).getW();
      key.rawPublicKey = new byte[2 * length + 1];
      key.rawPublicKey[0] = 4;
      System.arraycopy(fixed(w.getAffineX(), length), 0, key.rawPublicKey, 1, length);
      System.arraycopy(fixed(w.getAffineY(), length), 0, key.rawPublicKey, 1 + length, length);
      if (includePrivate) {
        key.privateKey = fixed(((ECPrivateKey) pair.getPrivate()).getS(), length);
      }
    }
    else {
      byte[] der = pair.getPublic().getEncoded();
      int rawLength = der.length - hex(SPKI_PREFIX[curveType - 3]).length;
      key.rawPublicKey = java.util.Arrays.copyOfRange(der, der.length - rawLength, der.length);
      if (includePrivate) {
        key.privateKey = (curveType == 3 || curveType == 4)
            ? ((EdECPrivateKey) pair.getPrivate()).getBytes().orElse(null)
            : ((XECPrivateKey) pair.getPrivate()).getScalar().orElse(null);
      }
    }
    return key;
  }

  static ECParameterSpec parameterSpec(int curveType) throws GeneralSecurityException {
    AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
    params.init(new ECGenParameterSpec(NAMES[curveType]));
    return params.getParameterSpec(ECParameterSpec.class);
  }

  private static KeyFactory keyFactory(int curveType, String provider) throws GeneralSecurityException {
    String algorithm = keyAlgorithm(curveType);
    return provider == null ? KeyFactory.getInstance(algorithm) : KeyFactory.getInstance(algorithm, provider);
  }

  static void checkCurve(int curveType) throws CryptoException {
    if (curveType < 0 || curveType >= NAMES.length) {
      throw new CryptoException("Unsupported EC curve: " + curveType + ".");
    }
  }

  /** The standard name of the curve (secp256r1, Ed25519, X25519 ...), or null. */
  public static String getCurveName(int curveType) {
    return curveType >= 0 && curveType < NAMES.length ? NAMES[curveType] : null;
  }

  /** The SSH name of the curve (nistp256, ed25519, curve25519 ...), or null. */
  public static String getCurveAlias(int curveType) {
    return curveType >= 0 && curveType < ALIASES.length ? ALIASES[curveType] : null;
  }

  /** The object identifier of the curve, or null. */
  public static String getCurveOid(int curveType) {
    return curveType >= 0 && curveType < OIDS.length ? OIDS[curveType] : null;
  }

  /** The key size of the curve in bits, 0 for an unknown curve. */
  public static int getKeyBits(int curveType) {
    return curveType >= 0 && curveType < KEY_BITS.length ? KEY_BITS[curveType] : 0;
  }

  /** The curve type of a standard, SSH or NIST (P-256 ...) name, or -1. */
  public static int getCurveId(String name) {
    if (name == null) {
      return -1;
    }
    String n = name.trim();
    for (int i = 0; i < NAMES.length; i++) {
      if (NAMES[i].equalsIgnoreCase(n) || ALIASES[i].equalsIgnoreCase(n)) {
        return i;
      }
    }
    if (n.equalsIgnoreCase("P-256") || n.equalsIgnoreCase("prime256v1")) {
      return 0;
    }
    if (n.equalsIgnoreCase("P-384")) {
      return 1;
    }
    if (n.equalsIgnoreCase("P-521")) {
      return 2;
    }
    return -1;
  }

  /** The curve type of an object identifier, or -1. */
  public static int getCurveIdByOid(String oid) {
    for (int i = 0; i < OIDS.length; i++) {
      if (OIDS[i].equals(oid)) {
        return i;
      }
    }
    return -1;
  }

  private static byte[] fixed(BigInteger value, int length) {
    byte[] bytes = value.toByteArray();
    byte[] out = new byte[length];
    int copy = Math.min(bytes.length, length);
    System.arraycopy(bytes, bytes.length - copy, out, length - copy, copy);
    return out;
  }

  private static byte[] hex(String text) {
    byte[] out = new byte[text.length() / 2];
    for (int i = 0; i < out.length; i++) {
      out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
    }
    return out;
  }
}
