package ObroVo;

class NumericFieldDefault extends ColumnDefinition {
    public NumericFieldDefault() {
        super();
        this.setDataType(typeCode(112L));
        this.setLength(192);
    }
}
