package ObroVo;

/**
 * A column size setting: a number of characters, written alone ("255") or after a type name
 * ("varchar(255)").
 */
final class SizeFormat
{
  private final int size;

  private SizeFormat(int size)
  {
    this.size = size;
  }

  /** The size a setting states, or null for an empty setting or one without a positive size. */
  public static SizeFormat parse(String value)
  {
    if (StringUtils.isEmpty(value))
    {
      return null;
    }
    String text = value.trim();
    int open = text.indexOf('(');
    if (open >= 0 && text.endsWith(")"))
    {
      text = text.substring(open + 1, text.length() - 1);
    }
    int size = StringUtils.parseInt(text, -1);
    return size > 0 ? new SizeFormat(size) : null;
  }

  public int getSize()
  {
    return size;
  }
}
