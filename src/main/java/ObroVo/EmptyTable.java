package ObroVo;

/**
 * A system table that the server knows but keeps no rows for (TRIGGERS, the privilege tables
 * of tables, columns and procedures): its columns and no rows.
 */
final class EmptyTable extends SystemTable
{
  public EmptyTable(ColumnMetadata[] columns)
  {
    super(null, columns);
  }
}
