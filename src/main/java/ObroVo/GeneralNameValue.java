package ObroVo;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * A GeneralName of the primitive kinds, under its context tag (0x80 | kind): an rfc822Name (1),
 * dNSName (2) or URI (6) as IA5 text, an iPAddress (7) as its address bytes, a registeredID (8)
 * as an object identifier.
 */
class GeneralNameValue extends ByteBlockBase {
  String value = "";

  @Override
  public void encode(BitWriter writer) {
    int kind = tag & 0x1f;
    byte[] content;
    try {
      if (kind == 7) {
        content = InetAddress.getByName(value).getAddress();
      } else if (kind == 8) {
        content = AlgorithmIdFactory.encodeOid(value);
      } else {
        content = value.getBytes(StandardCharsets.US_ASCII);
      }
    } catch (Exception ex) {
      throw new AsnException(ex, 202, "Invalid general name value: " + value);
    }
    writer.writeTagged(content, tag);
  }
}
