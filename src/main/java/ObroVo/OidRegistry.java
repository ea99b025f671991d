package ObroVo;

import java.util.HashMap;
import java.util.Map;

/**
 * Object identifiers of the hash algorithms, curves and key algorithms by name (case and hyphens
 * ignored).
 */
final class OidRegistry {
  private static final Map<String, String> OIDS = new HashMap<>();

  static {
    String[][] entries = {
      {"md2", "1.2.840.113549.2.2"}, {"md5", "1.2.840.113549.2.5"}, {"sha1", "1.3.14.3.2.26"},
      {"sha224", "2.16.840.1.101.3.4.2.4"}, {"sha256", "2.16.840.1.101.3.4.2.1"}, {"sha384", "2.16.840.1.101.3.4.2.2"},
      {"sha512", "2.16.840.1.101.3.4.2.3"}, {"sha512/224", "2.16.840.1.101.3.4.2.5"}, {"sha512/256", "2.16.840.1.101.3.4.2.6"},
      {"sha3224", "2.16.840.1.101.3.4.2.7"}, {"sha3256", "2.16.840.1.101.3.4.2.8"}, {"sha3384", "2.16.840.1.101.3.4.2.9"},
      {"sha3512", "2.16.840.1.101.3.4.2.10"}, {"ripemd160", "1.3.36.3.2.1"},
      {"rsa", "1.2.840.113549.1.1.1"}, {"dsa", "1.2.840.10040.4.1"}, {"ec", "1.2.840.10045.2.1"},
      {"ed25519", "1.3.101.112"}, {"ed448", "1.3.101.113"}, {"x25519", "1.3.101.110"}, {"x448", "1.3.101.111"},
      {"secp256r1", "1.2.840.10045.3.1.7"}, {"secp384r1", "1.3.132.0.34"}, {"secp521r1", "1.3.132.0.35"}};
    for (String[] entry : entries) {
      OIDS.put(entry[0], entry[1]);
    }
  }

  private OidRegistry() {
  }

  /**
   * The object identifier of a name, or null when the name is unknown.
   */
  static String lookup(String name) {
    if (name == null) {
      return null;
    }
    return OIDS.get(name.toLowerCase().replace("-", "").replace("_", ""));
  }
}
