package ObroVo;

/**
 * An extra column of a system table: its name, SQL type and size, and for a column configured as
 * "Name=property" the property of each listed object that gives the column's value.
 */
class CustomColumn
{
    public final String name;
    public final String expression;
    public final int size;
    public final int sqlType;
    private TableQuery options = new TableQuery();

    /**
     * A text column whose values are read from the given property of each row's object.
     */
    public CustomColumn(String name, String expression)
    {
        this.name = name;
        this.expression = expression;
        this.size = 2000;
        this.sqlType = 12;
    }

    public CustomColumn(String name, int size, int sqlType)
    {
        this.name = name;
        this.expression = null;
        this.size = size;
        this.sqlType = sqlType;
    }

    public void setOptions(TableQuery options)
    {
        this.options = options;
    }

    /**
     * The column's metadata at the given position of the given table; names are upper-cased when
     * the options ask for it.
     */
    public ColumnMetadata toColumn(int index, String tableName)
    {
        String table = this.options.upperCaseNames ? StringUtils.toUpperCase(tableName) : tableName;
        String column = this.options.upperCaseNames ? StringUtils.toUpperCase(this.name) : this.name;
        return new ColumnInfo5(index, "", "", table, table, column, column, this.sqlType, 0, this.size, this.size, 0, false, false, false, true, true, false, false, null, null, null);
    }
}
