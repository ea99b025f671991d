/*
 * Describes one parameter: its name, display label, description, value type, format and a current
 * value that falls back to a default.
 */
package ObroVo;

class ParamDescriptor {
    private String name;
    private String alias;
    private boolean marked = false;
    private String description;
    /**
     * Starts as String, but the constructor overwrites it with the type it is given.
     */
    private Class<?> valueType = String.class;
    private String format;
    private Object defaultValue;
    private Object value;

    public String getName() {
        return name;
    }

    /**
     * A non-empty alias wins, e.g. name id, alias Key and marked give Key*, while an empty alias
     * gives id*.
     */
    public String getDisplayName() {
        // Marked parameters are shown with a trailing asterisk.
        if (StringUtils.isNullOrEmpty(alias)) return marked ? name + "*" : name;
        else return marked ? alias + "*" : alias;
    }

    public String getDescription() {
        return description;
    }

    public Class<?> getValueType() {
        return valueType;
    }

    public String getFormat() {
        return format;
    }

    /**
     * A null value is replaced by the default when read, so setting null brings the default back
     * on the next read.
     */
    public Object getValue() {
        if (value == null && defaultValue != null)
            value = defaultValue;
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isMarked() {
        return marked;
    }

    public ParamDescriptor(String name, String alias, String description, Class<?> valueType, String format, Object defaultValue, boolean marked) {
        this.name = name;
        this.alias = alias;
        this.description = description;
        this.valueType = valueType;
        this.format = format;
        this.defaultValue = defaultValue;
        this.marked = marked;
    }
}
