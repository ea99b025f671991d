package ObroVo;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A buffer of BER/DER encoded data, for writing and for reading.
 *
 * Writing: the write methods append whole elements (tag, length, contents); beginSequence and
 * beginTagged open a constructed element that the next end call (or toByteArray) closes. A tag
 * given with wrap, toSequence, toSet or setTag encloses the whole content when it is taken out
 * with toByteArray; a second wrap first closes the content under the earlier tag.
 *
 * Reading: made from the bytes of one element, get(i) gives its i-th child element (parsed when
 * first asked for) and the get... methods its value. As a receive buffer (write received bytes,
 * then hasMessage/nextMessage/compact) it hands out the complete elements one by one.
 */
class BitWriter {
  /** The encoded element (tag, length and contents) when this was made from bytes. */
  byte[] encoded;

  private ByteArrayOutputStream out = new ByteArrayOutputStream();
  private final ArrayList<Object[]> levels = new ArrayList<Object[]>();
  private int wrapTag = 0;
  private int readPos = 0;

  private boolean parsed = false;
  private int elementTag;
  private int contentStart;
  private int contentEnd;
  private ArrayList<BitWriter> children;

  public BitWriter() {
  }

  public BitWriter(byte[] source) {
    this.encoded = (source == null) ? new byte[0] : source;
    this.out.write(this.encoded, 0, this.encoded.length);
  }

  // ---- writing ----

  /** Appends encoded bytes as they are. */
  public void write(byte[] bytes) {
    if (bytes != null) {
      this.out.write(bytes, 0, bytes.length);
    }
  }

  /** Appends the encoding of another writer (its content, enclosed in its tag when it has one). */
  public void append(BitWriter other) {
    write(other.toByteArray());
  }

  public void writeTagged(byte[] value, int tag) {
    write(tlv(tag, value == null ? new byte[0] : value));
  }

  public void writeOctetString(byte[] value) {
    writeTagged(value, 4);
  }

  /** A BIT STRING under the tag: the count of unused bits (0), then the bytes. */
  public void writeBitString(byte[] value, int tag) {
    byte[] bits = new byte[(value == null ? 0 : value.length) + 1];
    if (value != null) {
      System.arraycopy(value, 0, bits, 1, value.length);
    }
    writeTagged(bits, tag);
  }

  public void writeInteger(int value) {
    writeTaggedInteger(value, 2);
  }

  public void writeEnumerated(int value) {
    writeTaggedInteger(value, 10);
  }

  public void writeTaggedInteger(int value, int tag) {
    writeTagged(BigInteger.valueOf(value).toByteArray(), tag);
  }

  public void writeBoolean(boolean value) {
    writeTaggedBoolean(value, 1);
  }

  public void writeTaggedBoolean(boolean value, int tag) {
    writeTagged(new byte[] { (byte) (value ? 0xff : 0) }, tag);
  }

  /** An empty element under the tag (tag 5 is NULL). */
  public void writeNull(int tag) {
    writeTagged(new byte[0], tag);
  }

  public void writeOid(String oid) {
    writeOid(oid, 6);
  }

  public void writeOid(String oid, int tag) {
    if (oid == null || oid.length() == 0) {
      throw new AsnException(222, "Empty object identifier.");
    }
    writeTagged(AlgorithmIdFactory.encodeOid(oid), tag);
  }

  public void beginSequence() {
    beginTagged(48);
  }

  public void endSequence() {
    endTagged();
  }

  /** Opens a constructed element with the tag; what is written next goes into it. */
  public void beginTagged(int tag) {
    this.levels.add(new Object[] { Integer.valueOf(tag), this.out });
    this.out = new ByteArrayOutputStream();
  }

  /** Closes the element opened last. */
  public void endTagged() {
    if (this.levels.isEmpty()) {
      throw new AsnException(222, "No open element to close.");
    }
    Object[] level = this.levels.remove(this.levels.size() - 1);
    byte[] content = this.out.toByteArray();
    this.out = (ByteArrayOutputStream) level[1];
    write(tlv(((Integer) level[0]).intValue(), content));
  }

  /** Encloses the whole content in the tag when it is taken out. */
  public void wrap(int tag) {
    closeLevels();
    if (this.wrapTag != 0) {
      byte[] content = tlv(this.wrapTag, this.out.toByteArray());
      this.out = new ByteArrayOutputStream();
      this.out.write(content, 0, content.length);
    }
    this.wrapTag = tag;
  }

  public void setTag(int tag) {
    wrap(tag);
  }

  public void toSequence() {
    wrap(48);
  }

  public void toSet() {
    wrap(49);
  }

  /** The content written so far, closed and enclosed in the tag given by wrap. */
  public byte[] toByteArray() {
    closeLevels();
    byte[] content = this.out.toByteArray();
    return (this.wrapTag == 0) ? content : tlv(this.wrapTag, content);
  }

  private void closeLevels() {
    while (!this.levels.isEmpty()) {
      endTagged();
    }
  }

  /** Tag, DER length and contents. */
  static byte[] tlv(int tag, byte[] content) {
    return AlgorithmIdFactory.tlv(tag, content);
  }

  // ---- receive buffer ----

  /** Whether a complete element follows what was already taken out. */
  public boolean hasMessage() {
    byte[] bytes = this.out.toByteArray();
    return elementEnd(bytes, this.readPos, bytes.length) > 0;
  }

  /** Takes out the next complete element. */
  public BitWriter nextMessage() {
    byte[] bytes = this.out.toByteArray();
    int end = elementEnd(bytes, this.readPos, bytes.length);
    if (end < 0) {
      throw new AsnException(447, "No more data.");
    }
    byte[] message = new byte[end - this.readPos];
    System.arraycopy(bytes, this.readPos, message, 0, message.length);
    this.readPos = end;
    return new BitWriter(message);
  }

  /** Drops the elements already taken out. */
  public void compact() {
    byte[] bytes = this.out.toByteArray();
    this.out = new ByteArrayOutputStream();
    this.out.write(bytes, this.readPos, bytes.length - this.readPos);
    this.readPos = 0;
  }

  // ---- reading ----

  /** Reads the element's header and checks that its children are well formed. */
  public void parse() {
    parse(false);
  }

  /** As parse, but bytes after the element's end are ignored. */
  public void parseLenient() {
    parse(true);
  }

  private void parse(boolean lenient) {
    readHeader(lenient);
    if (isConstructed()) {
      for (int i = 0; i < size(); i++) {
        get(i);
      }
    }
  }

  private void readHeader(boolean lenient) {
    if (this.parsed) {
      return;
    }
    byte[] b = getEncoded();
    int[] header = header(b, 0, b.length);
    if (header == null) {
      throw new AsnException(447, "No more data.");
    }
    int end = elementEnd(b, 0, b.length);
    if (end < 0 || (!lenient && end != b.length)) {
      throw new AsnException(446, "Error decoding.");
    }
    this.elementTag = header[0];
    this.contentStart = header[1];
    this.contentEnd = (header[2] < 0) ? end - 2 : header[1] + header[2];
    this.parsed = true;
  }

  private boolean isConstructed() {
    readHeader(true);
    return (this.elementTag & 0x20) != 0;
  }

  private ArrayList<BitWriter> children() {
    if (this.children == null) {
      ArrayList<BitWriter> list = new ArrayList<BitWriter>();
      if (isConstructed()) {
        byte[] b = getEncoded();
        int p = this.contentStart;
        while (p < this.contentEnd) {
          int end = elementEnd(b, p, this.contentEnd);
          if (end < 0) {
            throw new AsnException(446, "Error decoding.");
          }
          byte[] child = new byte[end - p];
          System.arraycopy(b, p, child, 0, child.length);
          list.add(new BitWriter(child));
          p = end;
        }
      }
      this.children = list;
    }
    return this.children;
  }

  /** The number of child elements. */
  public int size() {
    return children().size();
  }

  /** The i-th child element. */
  public BitWriter get(int index) {
    if (index < 0 || index >= size()) {
      throw new AsnException(447, "No more data.");
    }
    return children().get(index);
  }

  /** The i-th child element, or null when there is none. */
  public BitWriter findElement(int index, int errorCode) {
    try {
      return (index < size()) ? get(index) : null;
    } catch (AsnException ex) {
      throw new AsnException(ex, errorCode, ex.getMessage());
    }
  }

  /** The content of the i-th child element, or null when there is none. */
  public byte[] findOctetString(int index, int errorCode) {
    BitWriter child = findElement(index, errorCode);
    return (child == null) ? null : child.getContent();
  }

  /** The first child element with the tag, or null. */
  public BitWriter findTagged(int tag) {
    for (int i = 0; i < size(); i++) {
      if (get(i).getTag() == tag) {
        return get(i);
      }
    }
    return null;
  }

  /** The content of the i-th child element. */
  public byte[] getOctetString(int index) {
    return get(index).getContent();
  }

  /** The integer value of the i-th child element. */
  public int getInteger(int index) {
    return get(index).getInt();
  }

  /** The tag: of the element read, or the one the written content is enclosed in (0: none). */
  public int getTag() {
    if (this.encoded != null && this.encoded.length > 0) {
      readHeader(true);
      return this.elementTag;
    }
    return this.wrapTag;
  }

  /** The element with its tag and length. */
  public byte[] getEncoded() {
    return (this.encoded != null) ? this.encoded : toByteArray();
  }

  /** The contents of the element, without its tag and length. */
  public byte[] getContent() {
    readHeader(true);
    byte[] content = new byte[this.contentEnd - this.contentStart];
    System.arraycopy(getEncoded(), this.contentStart, content, 0, content.length);
    return content;
  }

  /** The value as a signed integer (of the only child for an explicitly tagged element). */
  public int getInt() {
    if (isConstructed()) {
      return get(0).getInt();
    }
    byte[] content = getContent();
    if (content.length == 0 || content.length > 4) {
      throw new AsnException(446, "Error decoding.");
    }
    return new BigInteger(content).intValue();
  }

  public String getOid() {
    return decodeOid(getContent());
  }

  /** The value as text: BMPString as UTF-16, the other string types as UTF-8. */
  public String getString() {
    byte[] content = getContent();
    return new String(content, getTag() == 30 ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8);
  }

  /** The bits of a BIT STRING, without the count of unused bits. */
  public byte[] getBitString() {
    byte[] content = getContent();
    if (content.length == 0) {
      throw new AsnException(446, "Error decoding.");
    }
    byte[] bits = new byte[content.length - 1];
    System.arraycopy(content, 1, bits, 0, bits.length);
    return bits;
  }

  // ---- helpers ----

  /**
   * The header of the element at off: {tag, start of the contents, length of the contents or -1
   * for the indefinite form}, or null when the bytes up to end do not hold the whole header.
   */
  static int[] header(byte[] b, int off, int end) {
    if (off + 2 > end) {
      return null;
    }
    int tag = b[off] & 0xff;
    int p = off + 1;
    if ((tag & 0x1f) == 0x1f) {
      while (p < end && (b[p] & 0x80) != 0) {
        p++;
      }
      p++;
      if (p >= end) {
        return null;
      }
    }
    int first = b[p++] & 0xff;
    if (first < 0x80) {
      return new int[] { tag, p, first };
    }
    if (first == 0x80) {
      return new int[] { tag, p, -1 };
    }
    int count = first & 0x7f;
    if (count > 4) {
      throw new AsnException(446, "Error decoding: length too long.");
    }
    if (p + count > end) {
      return null;
    }
    int length = 0;
    for (int i = 0; i < count; i++) {
      length = (length << 8) | (b[p++] & 0xff);
    }
    if (length < 0) {
      throw new AsnException(446, "Error decoding: length too long.");
    }
    return new int[] { tag, p, length };
  }

  /** The end of the element at off, or -1 when the bytes up to end do not hold all of it. */
  static int elementEnd(byte[] b, int off, int end) {
    int[] header = header(b, off, end);
    if (header == null) {
      return -1;
    }
    if (header[2] >= 0) {
      int last = header[1] + header[2];
      return (last <= end) ? last : -1;
    }
    int p = header[1];
    while (true) {
      if (p + 2 > end) {
        return -1;
      }
      if (b[p] == 0 && b[p + 1] == 0) {
        return p + 2;
      }
      p = elementEnd(b, p, end);
      if (p < 0) {
        return -1;
      }
    }
  }

  /** The dotted form of the contents of an OBJECT IDENTIFIER. */
  static String decodeOid(byte[] content) {
    if (content.length == 0) {
      throw new AsnException(446, "Error decoding.");
    }
    StringBuilder text = new StringBuilder();
    BigInteger value = BigInteger.ZERO;
    boolean first = true;
    for (int i = 0; i < content.length; i++) {
      value = value.shiftLeft(7).or(BigInteger.valueOf(content[i] & 0x7f));
      if ((content[i] & 0x80) == 0) {
        if (first) {
          int top = value.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : value.intValue() / 40;
          text.append(top).append('.').append(value.subtract(BigInteger.valueOf(40L * top)));
          first = false;
        } else {
          text.append('.').append(value);
        }
        value = BigInteger.ZERO;
      }
    }
    return text.toString();
  }
}
