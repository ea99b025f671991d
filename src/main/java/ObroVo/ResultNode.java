package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A node of the result tree of an operation: a name, attributes and child nodes.
 */
public class ResultNode {
    private final String name;
    private final Hashtable<String, String> attributes = new Hashtable<String, String>();
    private final List<ResultNode> children = new ArrayList<ResultNode>();
    private ResultNode parent;

    public ResultNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ResultNode getParent() {
        return parent;
    }

    public void setAttribute(String key, String value) {
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    /**
     * The value of the attribute; with inherited set, an attribute the node does not have is taken
     * from the nearest node above that has it.
     */
    public String getAttribute(String key, boolean inherited) {
        String value = attributes.get(key);
        if (value == null && inherited && parent != null) {
            return parent.getAttribute(key, true);
        }
        return value;
    }

    public void addChild(ResultNode child) {
        child.parent = this;
        children.add(child);
    }

    public List<ResultNode> getChildren() {
        return children;
    }

    /**
     * A copy of the node, detached from its parent; deep also copies the nodes below it.
     */
    public static ResultNode copy(ResultNode node, boolean deep) {
        if (node == null) {
            return null;
        }
        ResultNode copy = new ResultNode(node.name);
        copy.attributes.putAll(node.attributes);
        if (deep) {
            for (ResultNode child : node.children) {
                copy.addChild(copy(child, true));
            }
        }
        return copy;
    }
}
