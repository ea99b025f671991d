package ObroVo;

/**
 * One entry of a Name=Value list read by KeyValueTokenizer: the name without its quotes, the name
 * as it was written, and the value (null when the entry has no '=').
 */
class KeyValuePair
{
  public String name;
  public String rawName;
  public String value;

  public KeyValuePair(String name, String rawName, String value)
  {
    this.name = name;
    this.rawName = rawName;
    this.value = value;
  }
}
