package ObroVo;

/**
 * A doubly linked list of nodes, each holding a value (and the key it was inserted under).
 * Callers walk it from getFirst() along node.next and remove nodes as they go.
 */
class NodeList
{
    /** A node of the list. */
    static class Node
    {
        public long key;
        public Object value;
        public Node next;
        public Node prev;

        Node(long key, Object value)
        {
            this.key = key;
            this.value = value;
        }
    }

    protected Node head;
    protected Node tail;

    public Node getFirst()
    {
        return head;
    }

    public boolean isEmpty()
    {
        return head == null;
    }

    public void clear()
    {
        head = null;
        tail = null;
    }

    /** Adds the value at the end of the list. */
    public Node add(Object value)
    {
        Node node = new Node(0, value);
        linkAfter(tail, node);
        return node;
    }

    public void remove(Node node)
    {
        if (node.prev != null) node.prev.next = node.next; else head = node.next;
        if (node.next != null) node.next.prev = node.prev; else tail = node.prev;
        node.next = null;
        node.prev = null;
    }

    /** Removes every node before the given one, which becomes the first. */
    public void removeBefore(Node node)
    {
        node.prev = null;
        head = node;
    }

    /** Links the node after the given one, or at the start when after is null. */
    protected void linkAfter(Node after, Node node)
    {
        node.prev = after;
        node.next = after == null ? head : after.next;
        if (node.next != null) node.next.prev = node; else tail = node;
        if (after != null) after.next = node; else head = node;
    }
}
