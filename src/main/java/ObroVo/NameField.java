package ObroVo;

import javax.security.auth.x500.X500Principal;

/**
 * An X.501 Name (SEQUENCE OF RelativeDistinguishedName), kept whole; name is the name that it
 * holds.
 */
class NameField extends AsnSequence {
  X500Principal name;

  @Override
  protected int finishDecode(byte[] bytes, int offset) {
    int end = super.finishDecode(bytes, offset);
    if (complete) {
      try {
        name = new X500Principal(encoded);
      } catch (IllegalArgumentException ex) {
        throw new AsnException(ex, 446, "Error decoding name: " + AsnException.describe(ex));
      }
    }
    return end;
  }
}
