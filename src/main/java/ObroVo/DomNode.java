package ObroVo;

/**
 * A node of the tree an EDI reader builds: the root (type 6), interchanges (3), functional
 * groups (4), transactions (5), loops (2) and segments (1). Envelope and segment nodes are named
 * by their segment's tag, loops by their name. Nodes are found by paths of names with optional
 * positions ("ISA/GS/ST/N1Loop1[2]/N1").
 */
class DomNode {
    private final int nodeType;
    private final String name;
    private final EdiSegment segment;
    private DomNode parent;
    private DomNode firstChild;
    private DomNode nextSibling;

    DomNode(int nodeType, String name, EdiSegment segment) {
        this.nodeType = nodeType;
        this.name = name;
        this.segment = segment;
    }

    public int getNodeType() {
        return this.nodeType;
    }

    public String getName() {
        return this.name;
    }

    /** The segment tag of a segment or envelope node, "" for others. */
    public String getTag() {
        return this.segment == null ? "" : this.segment.getTag();
    }

    public EdiSegment getSegment() {
        return this.segment;
    }

    public DomNode getParent() {
        return this.parent;
    }

    public DomNode getFirstChild() {
        return this.firstChild;
    }

    public DomNode getNextSibling() {
        return this.nextSibling;
    }

    public void appendChild(DomNode child) {
        child.parent = this;
        child.nextSibling = null;
        if (this.firstChild == null) {
            this.firstChild = child;
            return;
        }
        DomNode last = this.firstChild;
        while (last.nextSibling != null) {
            last = last.nextSibling;
        }
        last.nextSibling = child;
    }

    /**
     * Adds a child: mode 0 appends it, mode 1 puts it in the place of the children of its type
     * before it, so that only the latest one is kept.
     */
    public void addChild(DomNode child, int mode) {
        if (mode == 1) {
            DomNode previous = null;
            for (DomNode n = this.firstChild; n != null; n = n.nextSibling) {
                if (n.nodeType == child.nodeType) {
                    if (previous == null) {
                        this.firstChild = n.nextSibling;
                    } else {
                        previous.nextSibling = n.nextSibling;
                    }
                } else {
                    previous = n;
                }
            }
        }
        appendChild(child);
    }

    /**
     * Follows the path in the tokens: with fromHere the first name must be this node's, then
     * each name (with an optional [n] position, from 1) is a child of the node before.
     */
    public DomNode find(Tokenizer path, boolean fromHere) {
        DomNode node = this;
        boolean first = true;
        while (path.hasMoreTokens()) {
            String step = path.nextToken().trim();
            if (step.equals(".")) {
                continue;
            }
            if (step.equals("..")) {
                node = node.parent;
                if (node == null) {
                    return null;
                }
                first = false;
                continue;
            }
            String stepName = step;
            int position = 1;
            int bracket = step.indexOf('[');
            if (bracket > 0 && step.endsWith("]")) {
                stepName = step.substring(0, bracket);
                try {
                    position = Integer.parseInt(step.substring(bracket + 1, step.length() - 1).trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if (first && fromHere) {
                if (!node.name.equals(stepName) || position != 1) {
                    return null;
                }
                first = false;
                continue;
            }
            first = false;
            DomNode match = null;
            int seen = 0;
            for (DomNode n = node.firstChild; n != null && match == null; n = n.nextSibling) {
                if (n.name.equals(stepName) && ++seen == position) {
                    match = n;
                }
            }
            if (match == null) {
                return null;
            }
            node = match;
        }
        return node;
    }

    /** The absolute path of the node, with the position of each step among its namesakes. */
    public String getPath() {
        if (this.parent == null) {
            return "";
        }
        int position = 0;
        for (DomNode n = this.parent.firstChild; n != null; n = n.nextSibling) {
            if (n.name.equals(this.name)) {
                position++;
            }
            if (n == this) {
                break;
            }
        }
        return this.parent.getPath() + "/" + this.name + "[" + position + "]";
    }
}
