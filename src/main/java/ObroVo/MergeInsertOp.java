/*
 * A merge operation of type MERGE_INSERT that carries the rows to insert and hands back the same
 * list reference it was given.
 */
package ObroVo;

public class MergeInsertOp extends MergeOperation {

    private ExpressionList<ColumnExpression> rows;

    public MergeInsertOp(ExpressionList<ColumnExpression> rows) {
        super(MergeOperationType.MERGE_INSERT);
        this.rows= rows;
    }

    public ExpressionList<ColumnExpression> getRows() {
        return rows;
    }
}
