package ObroVo;

/**
 * The DROP COLUMN change of an ALTER TABLE statement: the columns to drop.
 */
public final class DropColumnOperation extends QueryBase
{
    private final boolean ifExists;

    /**
     * @param ifExists true for DROP COLUMN IF EXISTS
     */
    public DropColumnOperation(ExpressionList<Column> columnsToDrop, boolean ifExists)
    {
        super(TableChangeType.DROP_COLUMN, columnsToDrop, false, false, false);
        this.ifExists = ifExists;
    }

    public boolean isIfExists()
    {
        return this.ifExists;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.items.size(); i++) {
            sb.append(i > 0 ? ", " : "").append("DROP COLUMN ").append(this.ifExists ? "IF EXISTS " : "").append(this.items.get(i).name);
        }
        return sb.toString();
    }
}
