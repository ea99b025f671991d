package ObroVo;

/**
 * The signer infos of a CMS SignedData: SET OF SignerInfo, each kept whole.
 */
class SignerInfoList extends AsnSequenceOf {
  public SignerInfoList() {
    this.tag = 49;
  }

  @Override
  protected ByteBlockBase newElement() {
    return new AsnSequence();
  }
}
