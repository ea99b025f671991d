/*
 * Foreign-key constraint holding its column list and the table it references.
 */
package ObroVo;

public class ForeignKeyConstraint extends ConstraintBase {
  private final TableName referencedTable;
  private ExpressionList<ColumnExpression> columns;

 public ForeignKeyConstraint(ExpressionList<ColumnExpression> columns,
                               TableName                    referencedObject) {
    super(ConstraintType.FOREIGN_KEY, columns);
    // setColumns replaces only this field; what the base constructor was given is not updated by
    // it.
    this.columns = columns;
    this.referencedTable = referencedObject;
  }

  public void setColumns(ExpressionList<ColumnExpression> columns) {
    this.columns = columns;
  }

  public ExpressionList<ColumnExpression> getColumns() {
    return columns;
  }

  public TableName getReferencedTable() {
    return referencedTable;
  }
}
