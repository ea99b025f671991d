package ObroVo;

/**
 * Where a path match stands while XML is read as a stream: the element the next step starts
 * from (context), the element last read under it (current), the index of that next step, and
 * for a positional step the wanted position and how many matching children were seen.
 */
class PathState {
    private XmlNode contextNode = null;
    private XmlNode currentNode = null;
    private int stepIndex = 0;
    private int lookAhead = 0;
    private int seen = 0;

    public XmlNode getContextNode() {
        return this.contextNode;
    }

    public void setContextNode(XmlNode node) {
        this.contextNode = node;
        this.seen = 0;
    }

    public XmlNode getCurrentNode() {
        return this.currentNode;
    }

    public void setCurrentNode(XmlNode node) {
        this.currentNode = node;
    }

    public int getStepIndex() {
        return this.stepIndex;
    }

    public void setStepIndex(int index) {
        this.stepIndex = index;
    }

    /** The position a positional step asks for (0: any). */
    public void setLookAhead(int position) {
        this.lookAhead = position;
    }

    /**
     * Whether a node read under the context element matches the step: a child (any descendant for
     * a descendant step; the context itself for a self step) passing the step's tests, and for a
     * positional step the one at the wanted position.
     */
    public boolean matchStep(XmlNode node, PathStep step) {
        if (node == null) {
            return false;
        }
        if (step.isSelfAxis()) {
            return node == this.contextNode && step.matchesNode(node);
        }
        if (!step.matchesNode(node)) {
            return false;
        }
        if (!step.isDescendantAxis() && node.getParent() != this.contextNode) {
            return false;
        }
        if (step.isDescendantAxis() && !isBelow(node, this.contextNode)) {
            return false;
        }
        this.seen++;
        return this.lookAhead == 0 || this.seen == this.lookAhead;
    }

    private static boolean isBelow(XmlNode node, XmlNode ancestor) {
        if (ancestor == null) {
            return true;
        }
        for (XmlNode p = node.getParent(); p != null; p = p.getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }
}
