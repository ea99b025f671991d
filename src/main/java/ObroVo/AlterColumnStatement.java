package ObroVo;

/**
 * Parsed ALTER COLUMN change of a table.
 * 
 */
public final class AlterColumnStatement extends QueryBase
{

  /**
   * Construct an object.
   * 
   * @param columns
   *          the columns to alter
   */
  public AlterColumnStatement(final ExpressionList<Column> columns)
  {
    super(TableChangeType.ALTER_COLUMN, columns, false, false, false);
  }

}
