package ObroVo;

/**
 * Base of the table constraints of ALTER TABLE ... ADD CONSTRAINT: the kind of constraint and
 * the columns it is declared on.
 */
public abstract class ConstraintBase {
  private final ConstraintType type;
  private final ExpressionList<ColumnExpression> columns;

  protected ConstraintBase(ConstraintType type, ExpressionList<ColumnExpression> columns) {
    this.type = type;
    this.columns = columns;
  }

  public ConstraintType getType() {
    return type;
  }

  public ExpressionList<ColumnExpression> getColumns() {
    return columns;
  }
}
