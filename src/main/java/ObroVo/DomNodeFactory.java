package ObroVo;

/**
 * Makes the nodes of an EDI reader's tree: the root ("root"), nodes named after a loop, and
 * nodes that stand for a segment (named by its tag).
 */
class DomNodeFactory {
    public static final int SEGMENT = 1;
    public static final int LOOP = 2;
    public static final int ROOT = 6;

    public DomNode createNode(int type) {
        return new DomNode(type, type == ROOT ? "root" : "node", null);
    }

    public DomNode createNamedNode(int type, String name) {
        return new DomNode(type, name, null);
    }

    public DomNode createSegmentNode(int type, EdiSegment segment) {
        return new DomNode(type, segment.getTag(), segment);
    }
}
