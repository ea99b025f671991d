/*
 * CMS ContentInfo (RFC 5652) around CompressedData, encoded in BER for streaming: the structures
 * that hold the payload get indefinite lengths, and a payload that is an AsnNull becomes an
 * open constructed OCTET STRING. encode returns the bytes with the cursor at the place where the
 * streamed OCTET STRING pieces belong; the end-of-contents octets after it close everything.
 */
package ObroVo;

import java.io.ByteArrayOutputStream;

class CipherStructure
{
  final ObjectTokenType.Value<String> contentType = new ObjectTokenType.Value<String>();
  final ObjectTokenType.Value<ObjectTokenType> content = new ObjectTokenType.Value<ObjectTokenType>();

  public ByteCursor encode()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int open = 0;
    int cursor = -1;

    out.write(0x30);
    out.write(0x80);
    writeOid(out, this.contentType.value);
    open++;
    ObjectTokenType data = this.content.value;
    if (data != null)
    {
      out.write(0xA0);
      out.write(0x80);
      out.write(0x30);
      out.write(0x80);
      open += 2;
      // version 0
      out.write(2);
      out.write(1);
      out.write(0);

      ByteArrayOutputStream algorithm = new ByteArrayOutputStream();
      writeOid(algorithm, data.namePart.oid.value);
      if (data.namePart.flag.value)
      {
        algorithm.write(5);
        algorithm.write(0);
      }
      writeTagged(out, 0x30, algorithm.toByteArray());

      out.write(0x30);
      out.write(0x80);
      open++;
      writeOid(out, data.valuePart.oid.value);
      if (data.valuePart.payload.value instanceof AsnNull)
      {
        out.write(0xA0);
        out.write(0x80);
        out.write(0x24);
        out.write(0x80);
        open += 2;
        cursor = out.size();
      }
    }

    for (int i = 0; i < open; i++)
    {
      out.write(0);
      out.write(0);
    }

    ByteCursor result = new ByteCursor();
    result.data = out.toByteArray();
    result.position = (cursor < 0) ? result.data.length : cursor;
    return result;
  }

  private static void writeTagged(ByteArrayOutputStream out, int tag, byte[] body)
  {
    out.write(tag);
    int length = body.length;
    if (length < 128)
    {
      out.write(length);
    }
    else
    {
      int size = (length > 0xFFFFFF) ? 4 : (length > 0xFFFF) ? 3 : (length > 0xFF) ? 2 : 1;
      out.write(0x80 | size);
      for (int i = size - 1; i >= 0; i--)
        out.write(length >>> (8 * i));
    }
    out.write(body, 0, body.length);
  }

  /**
   * Writes an OBJECT IDENTIFIER given in dotted form: the first two arcs as 40 * a + b, then
   * each arc in base 128, high groups flagged with 0x80.
   */
  private static void writeOid(ByteArrayOutputStream out, String oid)
  {
    String[] arcs = oid.split("\\.");
    if (arcs.length < 2)
      throw new AsnException(101, "Invalid object identifier: " + oid);
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    long first = Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]);
    writeArc(body, first);
    for (int i = 2; i < arcs.length; i++)
      writeArc(body, Long.parseLong(arcs[i]));
    writeTagged(out, 6, body.toByteArray());
  }

  private static void writeArc(ByteArrayOutputStream out, long arc)
  {
    int groups = 1;
    while ((arc >>> (7 * groups)) != 0)
      groups++;
    for (int i = groups - 1; i > 0; i--)
      out.write((int) ((arc >>> (7 * i)) & 0x7F) | 0x80);
    out.write((int) (arc & 0x7F));
  }
}
