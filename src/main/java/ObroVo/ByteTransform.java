package ObroVo;

/**
 * A keyed transform of byte blocks in place, in one direction or the inverse one.
 */
interface ByteTransform {
  void reset();

  void setKey(byte[] key);

  /**
   * Transforms the first length bytes of data (inverse when inverse is set) and returns the
   * number of bytes transformed.
   */
  int process(byte[] data, int length, boolean inverse);
}
