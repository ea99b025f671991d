package ObroVo;

/**
 * A CMS ContentInfo: SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT OPTIONAL }.
 * Made from ContentData, the content is an OCTET STRING with its octets.
 */
class ContentInfo extends ByteBlockBase {
  ObjectIdentifier contentType = new ObjectIdentifier();
  PrefixedSection content = new PrefixedSection(160);

  public ContentInfo() {
    this.tag = 48;
  }

  public ContentInfo(ContentData data) {
    this();
    this.contentType.oid = data.contentType;
    if (data.content != null) {
      BaseScriptable octets = new BaseScriptable();
      octets.data = data.content;
      this.content.inner = octets;
    }
  }

  @Override
  public void encode(BitWriter writer) {
    BitWriter body = new BitWriter();
    contentType.encode(body);
    if (content.inner != null) {
      content.encode(body);
    }
    body.wrap(tag);
    writer.write(body.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] bytes, int offset) {
    offset = contentType.decode(bytes, offset);
    if (!contentType.complete) {
      return offset;
    }
    if (!content.complete && !atContentEnd(bytes, offset)) {
      if (offset >= bytes.length) {
        return offset;
      }
      offset = content.decode(bytes, offset);
      if (!content.complete) {
        return offset;
      }
    }
    return finishDecode(bytes, offset);
  }
}
