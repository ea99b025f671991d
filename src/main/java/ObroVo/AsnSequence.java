package ObroVo;

/**
 * An ASN.1 SEQUENCE whose fields are not read here: decoding keeps it whole, and encoding
 * writes it back as it was read.
 */
class AsnSequence extends ByteBlockBase {
  public AsnSequence() {
    this.tag = 48;
  }
}
