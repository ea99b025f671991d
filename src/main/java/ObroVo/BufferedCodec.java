package ObroVo;

/**
 * Base of the two-part values: two objects, the kind given when the value is made, and option
 * bits set afterwards.
 */
public class BufferedCodec {
  protected final Object first;
  protected final Object second;
  protected final int kind;
  private int options;

  public BufferedCodec(Object first, Object second, int kind) {
    this.first = first;
    this.second = second;
    this.kind = kind;
  }

  public int getOptions() {
    return options;
  }

  public void setOptions(int options) {
    this.options = options;
  }
}
