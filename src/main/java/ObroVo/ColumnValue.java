package ObroVo;

class ColumnValue {
    public int kind;
    public String text;
    public Object[] values;

    public ColumnValue() {
    }

    /**
     * The value of a column of the JDBC type kind; its text is the value written as text, with
     * dates in the ISO form when useRsbTime is set.
     */
    public ColumnValue(Object value, int kind, boolean useRsbTime) {
        this.kind = kind;
        this.values = new Object[] { value };
        if (value instanceof DateValue) {
            this.text = ((DateValue) value).format(useRsbTime ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss");
        } else {
            this.text = value == null ? null : String.valueOf(value);
        }
    }
}
