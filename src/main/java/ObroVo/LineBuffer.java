package ObroVo;

/**
 * The characters of the line that a line writer is building.
 */
public class LineBuffer {
  private final StringBuilder chars = new StringBuilder();

  public void append(char chr) {
    chars.append(chr);
  }

  public int length() {
    return chars.length();
  }

  public void clear() {
    chars.setLength(0);
  }

  @Override
  public String toString() {
    return chars.toString();
  }
}
