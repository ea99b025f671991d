package ObroVo;

/**
 * One column of a table or view as the object explorer lists it (a row of sys_tablecolumns): name,
 * data type, length, whether it is a key and whether it is read-only, and its description.
 */
class ColumnInfo
{
    private String name;
    private String type;
    private String size;
    private String key;
    private String readOnly;
    private String description;

    public ColumnInfo(final String name, final String type, final String size, final String key, final String readOnly, final String description) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.key = key;
        this.readOnly = readOnly;
        this.description = description;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public String getSize() {
        return this.size;
    }

    public String getKey() {
        return this.key;
    }

    public String getReadOnly() {
        return this.readOnly;
    }

    public String getDescription() {
        return this.description;
    }
}
