package ObroVo;

/// <summary>
/// Represents an 'ADD COLUMN' operation.
/// </summary>
public final class AddColumnOperation extends QueryBase
{
    public AddColumnOperation(ExpressionList<Column> columnsToAdd, boolean distinct, boolean safe)
    {
        super(TableChangeType.ADD_COLUMN, columnsToAdd, safe, distinct, false);
    }
}
