package ObroVo;

/**
 * Text forms of OpenPGP packet fields: public-key algorithm names and hex dumps.
 */
final class PacketFormat {

  private PacketFormat() {
  }

  static String algorithmName(int algorithm) {
    switch (algorithm) {
      case 1: return "RSA (Encrypt or Sign)";
      case 2: return "RSA Encrypt-Only";
      case 3: return "RSA Sign-Only";
      case 16: return "Elgamal (Encrypt-Only)";
      case 17: return "DSA";
      case 18: return "ECDH";
      case 19: return "ECDSA";
      case 20: return "Elgamal (Encrypt or Sign)";
      case 22: return "EdDSA";
      default: return "Unknown (" + algorithm + ")";
    }
  }

  /**
   * Appends the first length bytes as upper-case hex.
   */
  static void appendHex(byte[] data, int length, TextBuffer out) {
    StringBuilder hex = new StringBuilder();
    for (int i = 0; i < length; i++) {
      hex.append(Character.toUpperCase(Character.forDigit((data[i] >> 4) & 0xF, 16)));
      hex.append(Character.toUpperCase(Character.forDigit(data[i] & 0xF, 16)));
    }
    out.append(hex.toString());
  }
}
