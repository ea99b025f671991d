/*
 * Holds one identifier string, fixed at construction.
 */
package ObroVo;

public class SqlIdentifier
{
  private final String name;

  public SqlIdentifier(String value)
  {
    this.name = value;
  }
}
