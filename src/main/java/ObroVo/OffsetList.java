package ObroVo;

/**
 * A NodeList kept in the order of the offsets that its values were inserted under; a value
 * inserted under an offset that is already there goes after the ones before it.
 */
class OffsetList extends NodeList
{
    public Node insert(long offset, Object value)
    {
        Node after = tail;
        while (after != null && after.key > offset)
        {
            after = after.prev;
        }
        Node node = new Node(offset, value);
        linkAfter(after, node);
        return node;
    }
}
