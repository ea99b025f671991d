package ObroVo;

/**
 * The CRL distribution points extension (2.5.29.31): SEQUENCE OF DistributionPoint.
 */
class DistributionPointList extends AsnSequenceOf {
  @Override
  protected ByteBlockBase newElement() {
    return new DistributionPoint();
  }
}
