/*
 * Doubly linked list of ChainNode that acts as the root container, reporting depth 0. It makes
 * itself each inserted node's parent and tracks head, tail and size. Every insertion goes through
 * relinkNode, which splices the node after a given node or puts it first when there is none.
 */
package ObroVo;

class LinkedNodeChain extends ChainNode {
    private ChainNode head = null;
    private ChainNode tail = null;
    private int size = 0;

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public ChainNode getHead() {
        return head;
    }

    @Override
    public ChainNode getTail() {
        return tail;
    }

    @Override
    public int getDepth() {
        return 0;
    }

    @Override
    public void appendNode(ChainNode node) {
        node.setParent(this);
        relinkNode(tail, node);
    }

    @Override
    public void insertNode(ChainNode node, int pos) {
        node.setParent(this);
        // Only position 1 has a meaning, which is to insert first; any other value appends.
        // Example: starting from A,B, pos 1 for C gives C,A,B, then pos 5 for D gives C,A,B,D.
        if (pos == 1) {
            relinkNode(null, node);
        } else {
            appendNode(node);
        }
    }

    // links node after prev, or puts it in front when the chain is empty or prev is missing
    private void relinkNode(ChainNode prev, ChainNode node) {
        // Size grows before either path runs, so every call counts exactly one node.
        size++;
        if (head != null && tail != null && prev != null) {
            ChainNode next = prev.getNext();
            prev.setNext(node);
            node.setPrevious(prev);
            node.setNext(next);
            if (next == null) {
                tail = node;
            } else {
                next.setPrevious(node);
            }
        } else {
            prependNode(node);
        }
    }

    private void prependNode(ChainNode node) {
        ChainNode first = head;
        if (first == null) {
            tail = node;
            head = node;
            node.setPrevious(null);
            node.setNext(null);
        } else {
            node.setNext(first);
            node.setPrevious(null);
            first.setPrevious(node);
            head = node;
        }
    }
}
