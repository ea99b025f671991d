package ObroVo;

/**
 * The value of a user principal name (an otherName of a certificate): a UTF8String.
 */
class PrincipalNameValue extends BaseScriptable {
  public PrincipalNameValue() {
    this.tag = 12;
  }
}
