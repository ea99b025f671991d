/*
 * Builds a ColumnDefinition node with a fixed descriptor and flags, and places children at slots
 * 0, 1 and 7. The writeX methods fill those slots. Slot 7 receives a nested node whose child 0 is
 * a "selector" symbol and whose child 1 is the string value, which carries its own descriptor.
 */
package ObroVo;

class SelectorPacket extends ColumnDefinition {
    public SelectorPacket() {
        this.setDescriptor(this.createDescriptor(40L));
        this.setFlags(192);
    }

    public void writeString(final String s) {
        this.setChild(this.stringNode(s), 0);
    }

    public void writeLong(final long value) {
        this.setChild(this.longNode(value), 1);
    }

    public void writeNamedSelector(final String s) {
        this.setChild(this.buildSelector(s), 7);
    }

    private ColumnDefinition buildSelector(final String s) {
        final ColumnDefinition selector = new ColumnDefinition();
        selector.setFlags(193);
        selector.setChild(this.symbolNode("selector"), 0);
        final ColumnDefinition valueNode = this.stringNode(s);
        valueNode.setDescriptor(this.createDescriptor(77567109365764L));
        selector.setChild(valueNode, 1);
        return selector;
    }
}
