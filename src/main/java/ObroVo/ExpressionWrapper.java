/*
 * Column item whose value is a wrapped nested expression, with an optional alias passed as both
 * names to the superclass. It never matches a column by name. Parameter queries go to the wrapped
 * expression only when it exists and has one.
 */
package ObroVo;

public final class ExpressionWrapper extends ColumnExpression
  implements SecurityMarker
{
  private final NestedExpression source;

  public ExpressionWrapper(NestedExpression s)
  {
    // Without an alias, isPresent reports false.
    super(null, null);
    this.source = s;
  }

  public ExpressionWrapper(String alias, NestedExpression s) {
    super(alias, alias);
    this.source = s;
  }

  public ValueExpression getSource() {
    return this.source;
  }

  /** The wrapped expression is the value of the item. */
  public ValueExpression getValueExpression() {
    return this.source;
  }

  public boolean matchesColumn(String columnName) {
    return false;
  }

  public boolean hasParameter() {
    return (this.source != null) && (this.source.hasParameter());
  }

  public BoundParameter getParameter() {
    if (hasParameter()) {
      return this.source.getParameter();
    }

    return BoundParameter.empty();
  }

  /**
   * The clone keeps the alias and shares the same wrapped expression object.
   */
  public Object clone() {
    ExpressionWrapper copy = new ExpressionWrapper(getAlias(), this.source);
    copy.copyFrom(this);
    return copy;
  }

  public boolean isPresent() {
    return getAlias() != null;
  }
}
