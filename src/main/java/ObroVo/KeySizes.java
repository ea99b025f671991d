package ObroVo;

/**
 * A range of legal key or block sizes in bits: from minSize to maxSize in steps of skipSize
 * (a skip of 0 allows minSize only).
 */
public class KeySizes {
  public final int minSize;
  public final int maxSize;
  public final int skipSize;

  public KeySizes(int minSize, int maxSize, int skipSize) {
    this.minSize = minSize;
    this.maxSize = maxSize;
    this.skipSize = skipSize;
  }

  /**
   * True if size lies in this range and on one of its steps.
   */
  public boolean contains(int size) {
    if (size < minSize || size > maxSize) {
      return false;
    }
    if (skipSize == 0) {
      return size == minSize;
    }
    return (size - minSize) % skipSize == 0;
  }

  /**
   * True if any of the ranges contains size.
   */
  public static boolean isLegal(KeySizes[] sizes, int size) {
    if (sizes == null) {
      return false;
    }
    for (KeySizes s : sizes) {
      if (s != null && s.contains(size)) {
        return true;
      }
    }
    return false;
  }
}
