/*
 * Holds a name, a value and an array of values in final fields; the second constructor wraps one
 * extra string in a one-element array.
 */
package ObroVo;

public class NameValuePair
{

  public NameValuePair(String name, String value, String[] values)
  {
    this.name = name;
    this.value = value;
    this.values = values;
  }

  public NameValuePair(String name, String value, String value2)
  {
    this.name = name;
    this.value = value;
    values = (new String[] {
      value2
    });
  }

  public final String name;
  public final String value;
  public final String values[];
}
