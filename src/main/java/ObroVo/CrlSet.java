package ObroVo;

/**
 * The certificate revocation lists of a CMS SignedData: [1] IMPLICIT SET OF CertificateList,
 * each list kept whole.
 */
class CrlSet extends AsnSequenceOf {
  public CrlSet() {
    this.tag = 161;
  }

  @Override
  protected ByteBlockBase newElement() {
    return new AsnSequence();
  }
}
