/*
 * Column definition preset whose constructor sets a descriptor created from 112 and flags 192.
 */
package ObroVo;

class NumericFieldDefault extends ColumnDefinition {
    public NumericFieldDefault() {
        super();
        this.setDescriptor(createDescriptor(112L));
        this.setFlags(192);
    }
}
