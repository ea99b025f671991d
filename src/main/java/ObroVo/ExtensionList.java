package ObroVo;

/**
 * X.509 Extensions: SEQUENCE OF Extension { extnID, critical BOOLEAN DEFAULT FALSE, extnValue
 * OCTET STRING }.
 */
class ExtensionList extends AsnSequenceOf {
  @Override
  protected ByteBlockBase newElement() {
    return new PrefixedStreamCodec();
  }
}
