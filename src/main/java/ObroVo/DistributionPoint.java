package ObroVo;

/**
 * A DistributionPoint of a certificate's CRL distribution points: url is the first URI of its
 * full name ([0] distributionPoint, [0] fullName, [6] uniformResourceIdentifier), "" when it has
 * none.
 */
class DistributionPoint extends AsnSequence {
  String url = "";

  @Override
  protected int finishDecode(byte[] bytes, int offset) {
    int end = super.finishDecode(bytes, offset);
    if (complete) {
      BitWriter point = new BitWriter(encoded);
      BitWriter name = point.findTagged(0xa0);
      BitWriter fullName = (name == null) ? null : name.findTagged(0xa0);
      BitWriter uri = (fullName == null) ? null : fullName.findTagged(0x86);
      if (uri != null) {
        url = uri.getString();
      }
    }
    return end;
  }
}
