package ObroVo;

/**
 * Base of the ASN.1 (BER/DER) types: one element with its tag.
 *
 * decode(bytes, offset) reads the tag and length, then decodeContent reads the contents and ends
 * with finishDecode, which returns the offset after the element. Decoding can be resumed: when
 * the bytes end early, the offset reached is returned, complete stays false and a later call with
 * more bytes goes on from there. As it is, the base keeps any element whole (an ANY value);
 * primitive types override decodeBody to read data, constructed ones decodeContent and encode.
 * An optional element (setRequired(false)) whose tag does not match is marked absent.
 */
class ByteBlockBase {
  /** The tag; 0 takes any tag (an ANY value) and is set to the tag read. */
  int tag;
  /** The length of the contents read (-1 with the indefinite form). */
  int length;
  int headerLength;
  boolean indefiniteLength;
  /** The contents of a primitive element (or of any element kept whole). */
  byte[] data;
  /** The element as it was read, with its tag and length. */
  byte[] encoded;
  /** Set once the whole element has been read. */
  boolean complete;
  /** For an optional element: whether it is there. */
  boolean present = true;

  private boolean required = true;
  private boolean headerRead;
  private int start;
  private int contentStart;

  public boolean isPresent() {
    return present;
  }

  public void setPresent(boolean present) {
    this.present = present;
  }

  public void setRequired(boolean required) {
    this.required = required;
  }

  public void setTag(int tag) {
    this.tag = tag;
  }

  /** Marks the element as read. */
  public void complete() {
    complete = true;
  }

  /** Decodes the element that the bytes begin with; it must be there whole. */
  public void decode(byte[] bytes) {
    decode(bytes, 0);
    if (!complete) {
      throw new AsnException(447, "No more data.");
    }
  }

  /** Decodes the element at the offset and returns the offset reached. */
  public int decode(byte[] bytes, int offset) {
    if (complete) {
      return offset;
    }
    if (!headerRead) {
      if (!present) {
        complete = true;
        return offset;
      }
      int[] header = BitWriter.header(bytes, offset, bytes.length);
      if (header == null) {
        return offset;
      }
      if (tag != 0 && header[0] != tag) {
        if (!required) {
          present = false;
          complete = true;
          return offset;
        }
        throw new AsnException(222, "Unexpected ASN.1 tag " + header[0] + " (expected " + tag + ").");
      }
      tag = header[0];
      start = offset;
      contentStart = header[1];
      headerLength = header[1] - offset;
      length = header[2];
      indefiniteLength = header[2] < 0;
      headerRead = true;
      offset = contentStart;
    }
    return decodeContent(bytes, offset);
  }

  /** Reads the contents; as it is, keeps them whole. */
  protected int decodeContent(byte[] bytes, int offset) {
    return skipEncoding(bytes, offset);
  }

  /** Takes the contents as they are into data once all of them are there. */
  protected int skipEncoding(byte[] bytes, int offset) {
    int end = BitWriter.elementEnd(bytes, start, bytes.length);
    if (end < 0) {
      return offset;
    }
    int contentEnd = indefiniteLength ? end - 2 : end;
    data = new byte[contentEnd - contentStart];
    System.arraycopy(bytes, contentStart, data, 0, data.length);
    decodeBody();
    return finishDecode(bytes, contentEnd);
  }

  /** Reads the value of a primitive element from data. */
  protected void decodeBody() {
  }

  /** Whether the offset is at the end of the contents. */
  protected boolean atContentEnd(byte[] bytes, int offset) {
    if (indefiniteLength) {
      return offset + 1 < bytes.length && bytes[offset] == 0 && bytes[offset + 1] == 0;
    }
    return offset >= contentStart + length;
  }

  /** Ends the element after its contents (and their end octets) and returns the offset after it. */
  protected int finishDecode(byte[] bytes, int offset) {
    if (indefiniteLength) {
      if (offset + 2 > bytes.length) {
        return offset;
      }
      if (bytes[offset] != 0 || bytes[offset + 1] != 0) {
        throw new AsnException(446, "Error decoding: missing end of contents.");
      }
      offset += 2;
    } else {
      if (contentStart + length > bytes.length) {
        return offset;
      }
      if (offset > contentStart + length) {
        throw new AsnException(446, "Error decoding: contents past the element's length.");
      }
      offset = contentStart + length;
    }
    encoded = new byte[offset - start];
    System.arraycopy(bytes, start, encoded, 0, encoded.length);
    complete = true;
    return offset;
  }

  /** The tag at the offset (without reading it), or -1 past the end. */
  protected int peekTag(byte[] bytes, int offset) {
    return byteAt(bytes, offset);
  }

  protected int byteAt(byte[] bytes, int offset) {
    return (offset >= 0 && offset < bytes.length) ? (bytes[offset] & 0xff) : -1;
  }

  /** Writes the element: as it was read, else its data under its tag (NULL for an empty ANY). */
  public void encode(BitWriter writer) {
    if (encoded != null) {
      writer.write(encoded);
    } else if (tag == 0) {
      writer.writeNull(5);
    } else {
      writer.writeTagged(data, tag);
    }
  }

  /** The element encoded. */
  public byte[] encode() {
    BitWriter writer = new BitWriter();
    encode(writer);
    return writer.toByteArray();
  }

  public byte[] getEncoded() {
    return (encoded != null) ? encoded : encode();
  }
}
