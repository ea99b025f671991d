package ObroVo;

class ColumnValue {
    public int kind;
    public String text;
    public Object[] values;
}
