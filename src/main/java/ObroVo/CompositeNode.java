/*
 * Value expression that only holds an array of child expressions. It reports no parameter, and its
 * clone shares the same child array rather than a copy.
 */
package ObroVo;

public final class CompositeNode extends ValueExpression
{
  private final ValueExpression[] children;

  public CompositeNode(ValueExpression[] expressions)
  {
    this.children = expressions;
  }

  public ValueExpression[] getChildren() {
    return this.children;
  }

  public boolean hasParameter() {
    return false;
  }

  public BoundParameter getParameter() {
    return BoundParameter.empty();
  }

  protected void copyFrom(ValueExpression other) {
  }

  public Object clone() {
    CompositeNode copy = new CompositeNode(this.children);
    copy.copyFrom(this);
    return copy;
  }
}
