/*
 * A node of a doubly linked chain of nodes. Each node knows the chain that holds it (its parent),
 * its neighbours and its depth in the tree of chains; a chain (LinkedNodeChain) is itself a node,
 * so chains nest. The kinds of node override what they name: their type, owner, transaction or
 * namespace. A node that does not hold other nodes has no head, no tail and size 0.
 */
package ObroVo;

public abstract class ChainNode implements NamedNode {
    private LinkedNodeChain parent;
    private ChainNode next;
    private ChainNode previous;

    public String getName() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    /**
     * A short code of the kind of node, e.g. IX or TX; the class name when the kind has none.
     */
    public String getType() {
        return getClass().getSimpleName();
    }

    public int getKind() {
        return 0;
    }

    /**
     * The depth of the node in the tree: one more than its chain's, 0 for a node in no chain.
     */
    public int getDepth() {
        return this.parent == null ? 0 : this.parent.getDepth() + 1;
    }

    public LinkedNodeChain getChain() {
        return this.parent;
    }

    public void setParent(LinkedNodeChain parent) {
        this.parent = parent;
    }

    /**
     * The node this one belongs to: its chain.
     */
    public NamedNode getParent() {
        return this.parent;
    }

    public NamedNode getOwner() {
        return getParent();
    }

    /**
     * The transaction node above this one, or null.
     */
    public NamedNode getTransaction() {
        NamedNode p = getParent();
        return p instanceof ChainNode ? ((ChainNode) p).getTransaction() : null;
    }

    public NamedNode getTransactionHolder() {
        NamedNode p = getParent();
        return p instanceof ChainNode ? ((ChainNode) p).getTransactionHolder() : null;
    }

    public String getNamespace() {
        NamedNode p = getParent();
        return p instanceof ChainNode ? ((ChainNode) p).getNamespace() : "";
    }

    public String getDisplayName() {
        return getName();
    }

    /**
     * True when the name is the name of the root of the tree.
     */
    public boolean isRootName(String name) {
        NamedNode p = getParent();
        return p instanceof ChainNode && ((ChainNode) p).isRootName(name);
    }

    public ChainNode getNext() {
        return this.next;
    }

    public void setNext(ChainNode next) {
        this.next = next;
    }

    public ChainNode getPrevious() {
        return this.previous;
    }

    public void setPrevious(ChainNode previous) {
        this.previous = previous;
    }

    /**
     * The number of nodes this node holds.
     */
    public int getSize() {
        return 0;
    }

    public ChainNode getHead() {
        return null;
    }

    public ChainNode getTail() {
        return null;
    }

    /**
     * Adds a node after the last one; only a chain holds nodes.
     */
    public void appendNode(ChainNode node) {
        throw new UnsupportedOperationException(getType() + " holds no nodes");
    }

    public void insertNode(ChainNode node, int pos) {
        throw new UnsupportedOperationException(getType() + " holds no nodes");
    }
}
