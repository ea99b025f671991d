/*
 * Builds column metadata for a system table from its query when none was supplied, and stores
 * catalog, schema, table name and query log on the inherited fields.
 */
package ObroVo;

import java.sql.Types;

abstract class AbstractTableMetadataBuilder extends SystemTable
{
    protected AbstractTableMetadataBuilder(EntryStore store, ColumnMetadata[] metadata)
    {
        super(store, metadata);
    }

    @Override
    public void initColumns()
    {
        // Columns are derived only when the array is null or empty and a query exists, so metadata
        // supplied explicitly is kept.
        if ((this.columns == null || this.columns.length == 0) && this.getQuery() != null)
        {
            this.columns = createColumns(this.getQuery().getColumns(), this.getQuery().getTable());
        }
    }

    /**
     * Describes every query column as Types.VARCHAR in the query's table, with its position taken
     * from the list index, so a three-column query yields indexes 0, 1 and 2.
     */
    private ColumnInfo5[] createColumns(ExpressionList<ColumnExpression> expressions, TableName table)
    {
        ColumnInfo5[] descriptors = new ColumnInfo5[expressions.size()];
        for (int index = 0; index < expressions.size(); ++index)
        {
            ColumnExpression expression = expressions.get(index);
            descriptors[index] = new ColumnInfo5(index, table.getCatalog(), table.getSchema(), table.getName(),
                    null, expression.getName(), expression.getAlias(), Types.VARCHAR, 0, 2000, 0, 0,
                    false, false, false, true,
                    true, false, false, null,
                    null, null);
        }
        return descriptors;
    }

    @Override
    public void setCatalogName(String value)
    {
        this.catalogName = value;
    }
    @Override
    public void setSchemaName(String value)
    {
        this.schemaName = value;
    }
    @Override
    public void setQueryLog(QueryLog log)
    {
        this.logger = log;
    }
    @Override
    public void setTableName(String value)
    {
        this.tableName = value;
    }
}
