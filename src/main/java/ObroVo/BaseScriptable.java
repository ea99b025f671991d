package ObroVo;

/**
 * An ASN.1 OCTET STRING, and the base of the string types that differ from it only in their tag:
 * data holds the octets.
 */
class BaseScriptable extends ByteBlockBase {
  public BaseScriptable() {
    this.tag = 4;
  }
}
