package ObroVo;

/**
 * Parameters of a password-based key derivation: the length in bytes of each derived key.
 */
class DerivationParams {
  private final int keyLength;

  DerivationParams(int keyLength) {
    this.keyLength = keyLength;
  }

  public int getKeyLength() {
    return this.keyLength;
  }
}
