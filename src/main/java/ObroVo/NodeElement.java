package ObroVo;

/**
 * An element of a list node (see ListNode): a node with a name.
 */
public interface NodeElement {
    String getName();
}
