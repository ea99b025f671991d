/*
 * The RENAME COLUMN change of an ALTER TABLE statement: the column as it is and as it will be.
 */
package ObroVo;

public class RenameColumnAction extends QueryBase {
    private final ColumnExpression oldColumn;
    private final ColumnExpression newColumn;

    public RenameColumnAction(ColumnExpression oldColumn, ColumnExpression newColumn) {
        super(TableChangeType.RENAME_COLUMN);
        this.oldColumn = oldColumn;
        this.newColumn = newColumn;
    }

    public ColumnExpression getOldColumn() {
        return this.oldColumn;
    }

    public ColumnExpression getNewColumn() {
        return this.newColumn;
    }

    @Override
    public String toString() {
        return "RENAME COLUMN " + this.oldColumn.getName() + " TO " + this.newColumn.getName();
    }
}
