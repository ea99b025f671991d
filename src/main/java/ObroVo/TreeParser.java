package ObroVo;

import java.io.StringReader;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/*
 * Parses a JSON document (its top object is the element "json"; array items are "[1]", "[2]" ...)
 * or an XML document into a tree of TreeNodes and moves through it by path: "/" is the top
 * element, "/json/value/[2]" an absolute path, "name" a child of the current node, ".." its parent.
 * With validation a malformed document is an error; otherwise what was read before the fault stays.
 */
public class TreeParser {
  public TreeNode currentNode;
  private TreeNode root;
  private boolean validate;
  private boolean buildDom = true;
  private String text = "";
  private int pos;

  public TreeParser(Object owner, Object context) {
  }

  public void reset() {
    root = null;
    currentNode = null;
    text = "";
    pos = 0;
  }

  public void setValidate(boolean validate) { this.validate = validate; }
  public void setBuildDom(boolean buildDom) { this.buildDom = buildDom; }

  public void parse(String document) {
    reset();
    text = document == null ? "" : document.trim();
    try {
      if (text.startsWith("<")) {
        parseXml();
      } else {
        root = new TreeNode("json", null);
        skipSpace();
        value(root);
        skipSpace();
        if (pos < text.length()) fail("unexpected text after the document");
      }
    } catch (AsnException e) {
      if (validate) throw e;
    }
    if (!buildDom) {
      root = null;
    }
    currentNode = root;
  }

  // JSON

  private void value(TreeNode node) {
    int start = pos;
    char c = peek();
    if (c == '{') {
      pos++;
      skipSpace();
      if (peek() == '}') { pos++; }
      else {
        while (true) {
          skipSpace();
          String name = string();
          skipSpace();
          expect(':');
          skipSpace();
          value(new TreeNode(name, node));
          skipSpace();
          if (peek() == ',') { pos++; continue; }
          expect('}');
          break;
        }
      }
    } else if (c == '[') {
      pos++;
      skipSpace();
      int i = 0;
      if (peek() == ']') { pos++; }
      else {
        while (true) {
          skipSpace();
          value(new TreeNode("[" + (++i) + "]", node));
          skipSpace();
          if (peek() == ',') { pos++; continue; }
          expect(']');
          break;
        }
      }
    } else if (c == '"') {
      node.setText(string());
    } else {
      while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) pos++;
      String literal = text.substring(start, pos);
      if (literal.isEmpty()) fail("a value is missing");
      node.setText(literal);
    }
    node.source = text.substring(start, pos);
  }

  private String string() {
    expect('"');
    StringBuilder sb = new StringBuilder();
    while (pos < text.length()) {
      char c = text.charAt(pos++);
      if (c == '"') return sb.toString();
      if (c == '\\') {
        char e = text.charAt(pos++);
        switch (e) {
          case 'n': sb.append('\n'); break;
          case 't': sb.append('\t'); break;
          case 'r': sb.append('\r'); break;
          case 'b': sb.append('\b'); break;
          case 'f': sb.append('\f'); break;
          case 'u': sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
          default: sb.append(e);
        }
      } else {
        sb.append(c);
      }
    }
    fail("an unterminated string");
    return null;
  }

  private char peek() {
    if (pos >= text.length()) fail("unexpected end of the document");
    return text.charAt(pos);
  }

  private void expect(char c) {
    if (peek() != c) fail("'" + c + "' expected");
    pos++;
  }

  private void skipSpace() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
  }

  private void fail(String what) {
    throw new AsnException(201, "The document could not be parsed at " + pos + ": " + what + ".");
  }

  // XML

  private void parseXml() {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setExpandEntityReferences(false);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      root = element(f.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement(), null);
    } catch (Exception e) {
      throw new AsnException(202, "The XML could not be parsed: " + e.getMessage());
    }
  }

  private static TreeNode element(Element e, TreeNode parent) {
    TreeNode node = new TreeNode(e.getLocalName() == null ? e.getNodeName() : e.getLocalName(), parent);
    StringBuilder sb = new StringBuilder();
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof Element) {
        element((Element) c, node);
      } else if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {
        sb.append(c.getNodeValue());
      }
    }
    node.setText(sb.toString().trim());
    node.source = sb.toString();
    return node;
  }

  // Navigation

  public boolean hasXPath(String path) {
    return resolve(path) != null;
  }

  public void setXPath(String path) {
    TreeNode node = resolve(path);
    if (node == null) {
      throw new AsnException(203, "The path " + path + " does not exist.");
    }
    currentNode = node;
  }

  private TreeNode resolve(String path) {
    if (root == null || path == null) return null;
    TreeNode node = currentNode;
    String p = path;
    if (p.startsWith("/")) {
      node = null;
      p = p.substring(1);
      if (p.isEmpty()) return root;
    }
    for (String step : p.split("/")) {
      if (step.isEmpty() || step.equals(".")) continue;
      if (node == null) {
        if (!step.equals(root.getName())) return null;
        node = root;
      } else if (step.equals("..")) {
        node = node.getParent() == null ? node : node.getParent();
      } else {
        TreeNode found = null;
        for (TreeNode c : node.getChildren()) {
          if (c.getName().equals(step)) { found = c; break; }
        }
        if (found == null) return null;
        node = found;
      }
    }
    return node;
  }

  public String getXPath() {
    StringBuilder sb = new StringBuilder();
    for (TreeNode n = currentNode; n != null; n = n.getParent()) sb.insert(0, "/" + n.getName());
    return sb.length() == 0 ? "/" : sb.toString();
  }

  public String getXText() { return currentNode == null ? "" : currentNode.getText(); }
  public String getXElement() { return currentNode == null ? "" : currentNode.getName(); }
  public String getXParent() { return currentNode == null || currentNode.getParent() == null ? "" : currentNode.getParent().getName(); }
  public String getXSubTree() { return currentNode == null ? "" : currentNode.source; }
  public int getXChildCount() { return currentNode == null ? 0 : currentNode.getChildren().size(); }
  public List<TreeNode> getXChildren() { return currentNode.getChildren(); }
}
