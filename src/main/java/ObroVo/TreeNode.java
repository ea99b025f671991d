package ObroVo;

import java.util.ArrayList;
import java.util.List;

/*
 * A node of a parsed JSON or XML document: its name (the member name, "[i]" for an array item,
 * the element name), its text (a JSON scalar without quotes, an element's text) and its children.
 */
public class TreeNode {
  private final String name;
  private final TreeNode parent;
  private final List<TreeNode> children = new ArrayList<TreeNode>();
  private String text = "";
  /** The node's source: the JSON text of its value, or its element's XML. */
  String source = "";

  TreeNode(String name, TreeNode parent) {
    this.name = name;
    this.parent = parent;
    if (parent != null) {
      parent.children.add(this);
    }
  }

  public String getName() { return name; }
  public String getText() { return text; }
  void setText(String text) { this.text = text == null ? "" : text; }
  public TreeNode getParent() { return parent; }
  public List<TreeNode> getChildren() { return children; }

  public TreeNode getFirstChild() {
    return children.isEmpty() ? null : children.get(0);
  }

  public TreeNode getNextSibling() {
    if (parent == null) return null;
    int i = parent.children.indexOf(this);
    return i + 1 < parent.children.size() ? parent.children.get(i + 1) : null;
  }
}
