package ObroVo;

/**
 * The size, precision and scale of a column.
 */
public class ColumnSizeInfo {
  public final int size;
  public final int precision;
  public final int scale;

  public ColumnSizeInfo(int size, int precision, int scale) {
    this.size = size;
    this.precision = precision;
    this.scale = scale;
  }
}
