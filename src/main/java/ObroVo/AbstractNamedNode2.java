/*
 * Query node that carries a task and describes itself as a single column. The parent is kept only
 * when it is an ExpressionNode, and getSourceTable returns the task given at construction.
 */
package ObroVo;

import java.sql.Types;

public abstract class AbstractNamedNode2 extends AbstractNode implements ColumnSource, QueryNode
{
    AbstractTask task;

    public AbstractNamedNode2(String name, QueryNode parent, AbstractTask task)
    {
        super(name, parent instanceof ExpressionNode ? (ExpressionNode) parent : null);
        this.task = task;
    }

    // protected methods

    @Override
    public ColumnMetadata getColumnMetadata(int resultType, int columnType)
    {
        // The table name also serves as the column name, and a null name becomes empty; the column
        // is reported as java.sql.Types.BOOLEAN under the node's label and kind.
        String columnName = getTableName();

        if (columnName == null)
        {
            columnName = "";
        }

        return new ColumnInfo5(resultType, "", "", columnName, columnName, getLabel(),
                getKind(), Types.BOOLEAN, 0, 1, 0, 0, false, false,
                false, true, true, false, false, null, null, null);
    }

    public AbstractTask getSourceTable()
    {
        return task;
    }
}
