package ObroVo;

/**
 * Walks the rows of a connection property catalog: a flat array with 19 entries per property
 * (0 name, 1 display name, 2 type, 3 default, 4 allowed values, 5 description, 6 required,
 * 7 category, 8 visible, 9 sensitivity, 10 ordinal, 11 category ordinal, 12 hierarchy, 14 tags,
 * 15 property name, 16 basic flag, ...). next moves to the next row; get reads an entry of it,
 * "" for an index past the row.
 */
public class PropertyIterator
{
  private static final int ROW_LENGTH = 19;

  private final String[] entries;
  private int start = -ROW_LENGTH;

  public PropertyIterator(String[] entries)
  {
    this.entries = entries == null ? new String[0] : entries;
  }

  public boolean next()
  {
    if (this.start + 2 * ROW_LENGTH > this.entries.length)
    {
      this.start = this.entries.length;
      return false;
    }
    this.start += ROW_LENGTH;
    return true;
  }

  public String get(int index)
  {
    if (this.start < 0 || this.start >= this.entries.length)
      throw new IllegalStateException("The property catalog is not on a row.");
    if (index < 0 || index >= ROW_LENGTH)
      return "";
    String value = this.entries[this.start + index];
    return value == null ? "" : value;
  }

  /** A property of the basic set: its basic flag (entry 16) is RequiredBasic or UnrequiredBasic. */
  public boolean isBasic()
  {
    return get(16).toLowerCase().endsWith("basic");
  }
}
