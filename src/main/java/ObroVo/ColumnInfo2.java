/*
 * Mutable holder of one column's name, SQL type, sizing and nullability.
 */
package ObroVo;

public final class ColumnInfo2
{
  public String columnName;
  public int sqlType;
  public int precision;
  public int scale;
  public int length;
  public int displaySize;
  public boolean nullable;
}
