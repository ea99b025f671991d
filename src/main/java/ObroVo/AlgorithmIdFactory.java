package ObroVo;

import java.io.ByteArrayOutputStream;

/**
 * DER encoding of an AlgorithmIdentifier with an object identifier and no parameters (as the
 * EdDSA and XDH keys of RFC 8410 use), and the DER helpers for it.
 */
final class AlgorithmIdFactory {

  private AlgorithmIdFactory() {
  }

  /**
   * SEQUENCE { OBJECT IDENTIFIER oid }.
   */
  static byte[] create(String oid) {
    return tlv(0x30, tlv(0x06, encodeOid(oid)));
  }

  static byte[] encodeOid(String oid) {
    String[] parts = oid.split("\\.");
    if (parts.length < 2) {
      throw new ProtocolException("Invalid object identifier: " + oid);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    writeArc(out, Long.parseLong(parts[0]) * 40 + Long.parseLong(parts[1]));
    for (int i = 2; i < parts.length; i++) {
      writeArc(out, Long.parseLong(parts[i]));
    }
    return out.toByteArray();
  }

  private static void writeArc(ByteArrayOutputStream out, long arc) {
    int groups = 1;
    while ((arc >>> (7 * groups)) != 0) {
      groups++;
    }
    for (int g = groups - 1; g >= 0; g--) {
      out.write((int) ((arc >>> (7 * g)) & 0x7F) | (g > 0 ? 0x80 : 0));
    }
  }

  /**
   * Tag, DER length and contents.
   */
  static byte[] tlv(int tag, byte[] contents) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(tag);
    int length = contents.length;
    if (length < 0x80) {
      out.write(length);
    }
    else {
      int bytes = length > 0xFFFFFF ? 4 : length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
      out.write(0x80 | bytes);
      for (int i = bytes - 1; i >= 0; i--) {
        out.write(length >>> (8 * i));
      }
    }
    out.write(contents, 0, contents.length);
    return out.toByteArray();
  }
}
