/*
 * Holds the parts of an ADD FOREIGN KEY table change: the local columns, the referenced table and
 * the referenced columns, all fixed at construction and read through getters.
 */
package ObroVo;

public class AddForeignKeyStatement extends QueryBase {

  private final TableName table;
  private final ExpressionList<ColumnExpression> localColumns;
  private final ExpressionList<ColumnExpression> referencedColumns;

  public AddForeignKeyStatement(ExpressionList<ColumnExpression> localColumns, TableName table,
      ExpressionList<ColumnExpression> referencedColumns) {
    // The base gets the ADD_FOREIGN_KEY change type, an empty column list and three false flags.
    super(TableChangeType.ADD_FOREIGN_KEY, new ExpressionList<Column>(), false, false, false);
    this.localColumns = localColumns;
    this.table = table;
    this.referencedColumns = referencedColumns;
  }


  public ExpressionList<ColumnExpression> getLocalColumns() {
    return localColumns;
  }

  public TableName getTable() {
    return table;
  }

  public ExpressionList<ColumnExpression> getReferencedColumns() {
    return referencedColumns;
  }
}
