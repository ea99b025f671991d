package ObroVo;

import java.util.Vector;

/**
 * A node met while reading XML as a stream: an element (with its parent and attributes) or an
 * attribute (with its value), as path matching sees it.
 */
class XmlNode {
    public static final int ELEMENT = 1;
    public static final int ATTRIBUTE = 2;

    private final int kind;
    private final String name;
    private final String value;
    private final XmlNode parent;
    private final Vector<XmlNode> attributes = new Vector<XmlNode>();

    public XmlNode(int kind, String name, String value, XmlNode parent) {
        this.kind = kind;
        this.name = name == null ? "" : name;
        this.value = value == null ? "" : value;
        this.parent = parent;
        if (kind == ATTRIBUTE && parent != null) {
            parent.attributes.add(this);
        }
    }

    public boolean isElement() {
        return this.kind == ELEMENT;
    }

    public boolean isAttribute() {
        return this.kind == ATTRIBUTE;
    }

    /** The qualified name. */
    public String getName() {
        return this.name;
    }

    /** The name without its prefix. */
    public String getLocalName() {
        int colon = this.name.indexOf(':');
        return colon < 0 ? this.name : this.name.substring(colon + 1);
    }

    public String getValue() {
        return this.value;
    }

    public XmlNode getParent() {
        return this.parent;
    }

    /** The value of an attribute of this element, null when it has none by that name. */
    public String getAttribute(String attributeName) {
        for (XmlNode a : this.attributes) {
            if (a.name.equals(attributeName) || a.getLocalName().equals(attributeName)) {
                return a.value;
            }
        }
        return null;
    }
}
