package ObroVo;

/**
 * The columns that the values of a filter apply to (the columns of the rows around the filter that
 * are compared with its values), under a name.
 */
public class IndexDefinition {
    private final String name;
    private final String[] columns;

    public IndexDefinition(String name, String[] columns) {
        this.name = name;
        this.columns = columns == null ? new String[0] : columns;
    }

    public String getName() {
        return name;
    }

    public String[] getColumns() {
        return columns;
    }
}
