package ObroVo;

/**
 * One SELECT of a built query: the column it reads (by position of its seed and name, * for all)
 * from one table reference.
 */
public class SelectPlan {
    private final int index;
    private final String column;
    private final TableName table;

    public SelectPlan(int index, String column, TableName table) {
        this.index = index;
        this.column = column;
        this.table = table;
    }

    public int getIndex() {
        return index;
    }

    public String getColumn() {
        return column;
    }

    public TableName getTable() {
        return table;
    }

    /**
     * The SQL text of the SELECT in the dialect of the context.
     */
    public String toSql(ParseContext context) throws Exception {
        String qualifier = table.hasAlias() ? table.getAlias() : table.getName();
        String item = "*".equals(column) ? qualifier + ".*" : qualifier + "." + column;
        return "SELECT " + item + " FROM " + context.format(table);
    }
}
