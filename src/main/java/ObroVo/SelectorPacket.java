package ObroVo;

class SelectorPacket extends TaggedNode {
    public SelectorPacket() {
        this.setId(this.createId(40L));
        this.setTag(192);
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

    private TaggedNode buildSelector(final String s) {
        final TaggedNode selector = new TaggedNode();
        selector.setTag(193);
        selector.setChild(this.symbolNode("selector"), 0);
        final TaggedNode valueNode = this.stringNode(s);
        valueNode.setId(this.createId(77567109365764L));
        selector.setChild(valueNode, 1);
        return selector;
    }
}
