package ObroVo;

/**
 * Content to put into a ContentInfo: its content type (an object identifier) and its octets.
 */
class ContentData {
  String contentType;
  byte[] content;

  public ContentData(String contentType, byte[] content) {
    this.contentType = contentType;
    this.content = content;
  }
}
