/*
 * Immutable pair of a name and the ValueExpression it refers to, both fixed at construction and
 * exposed by getters.
 */
package ObroVo;

public final class NamedConnection
{
  private final String name;
  private final ValueExpression target;

  public NamedConnection(String name, ValueExpression target)
  {
    this.name = name;
    this.target = target;
  }

  public String getName()
  {
    return this.name;
  }

  public ValueExpression getTarget()
  {
    return this.target;
  }
}
