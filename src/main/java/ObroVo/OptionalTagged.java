package ObroVo;

/**
 * An optional SET OF attributes (tag 49), as it follows the value of a PKCS#12 bag.
 */
class OptionalTagged extends AsnSequenceOf {
  public OptionalTagged() {
    this.tag = 49;
    setRequired(false);
  }
}
