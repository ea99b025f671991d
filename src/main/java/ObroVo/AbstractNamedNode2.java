package ObroVo;

public abstract class AbstractNamedNode2 extends AbstractNode implements ColumnSource, QueryNode
{
    AbstractTask task;

    public AbstractNamedNode2(String name, QueryNode parent, AbstractTask task)
    {
        super(name, parent);
        bindTask(task);
        this.task = task;
    }

    // protected methods

    @Override
    protected ColumnMetadata createMetadata(int resultType, int columnType)
    {
        String columnName = getColumnName();

        if (columnName == null)
        {
            columnName = "";
        }

        return new ColumnInfo5(resultType, "", "", columnName, columnName, getDataType(),
                getDataTypeName(), 16, 0, 1, 0, 0, false, false,
                false, true, true, false, false, null, null, null);
    }

    public AbstractTask getSourceTable()
    {
        return task;
    }
}
