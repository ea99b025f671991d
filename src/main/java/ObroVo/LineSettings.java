package ObroVo;

/**
 * Settings for a line writer: the length after which the current line ends (-1 for none).
 */
public class LineSettings {
  private final int lineLength;

  public LineSettings(int lineLength) {
    this.lineLength = lineLength;
  }

  public int getLineLength() {
    return lineLength;
  }
}
