package ObroVo;

import java.util.Vector;

/**
 * A node of a parsed script: a keyword or markup element with its attributes, its namespace
 * declarations, its position in the source, its children and its text. The handle is the
 * object that runs the element (set by ScriptStack.attach).
 */
public class ScriptElement {
    public ScriptElement parent;
    public String namespaceUri;
    public String name;
    public String prefix;
    public String localName;
    public Vector attributes;
    public Vector namespaces;
    public int line;
    public int column;
    public ScriptParser parser;
    public int index;
    public Vector<ScriptElement> children = new Vector<ScriptElement>();
    public StringBuilder text = new StringBuilder();
    public Object handle = null;

    public ScriptElement(ScriptElement parent, String namespaceUri, String name, String prefix, String localName,
            Vector attributes, Vector namespaces, int line, int column, ScriptParser parser, int index) {
        this.parent = parent;
        this.namespaceUri = namespaceUri;
        this.name = name;
        this.prefix = prefix;
        this.localName = localName;
        this.attributes = attributes == null ? new Vector() : attributes;
        this.namespaces = namespaces == null ? new Vector() : namespaces;
        this.line = line;
        this.column = column;
        this.parser = parser;
        this.index = index;
    }

    public void appendChild(ScriptElement child) {
        child.parent = this;
        this.children.add(child);
    }

    /**
     * The value of the attribute with the given qualified or local name (case-insensitive), or null.
     */
    public String getAttribute(String attrName) {
        for (int i = 0; i < this.attributes.size(); i++) {
            ScriptAttribute attr = (ScriptAttribute) this.attributes.get(i);
            if (attr.getName().equalsIgnoreCase(attrName) || attr.getLocalName().equalsIgnoreCase(attrName)) {
                return attr.getValue();
            }
        }
        return null;
    }

    public String getAttribute(String attrName, String defaultValue) {
        String value = getAttribute(attrName);
        return value == null ? defaultValue : value;
    }

    /**
     * True when this element is the script keyword with the given local name.
     */
    public boolean isKeyword(String keyword) {
        return XmlRules.DEFAULT.isRestricted(this.name) && this.localName.equalsIgnoreCase(keyword);
    }

    /**
     * Where the element stands in its source, for messages.
     */
    public String getLocation() {
        String source = this.parser == null ? null : this.parser.sourceName;
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(this.name).append('>');
        if (this.line >= 0) {
            sb.append(" at line ").append(this.line);
            if (this.column >= 0) {
                sb.append(", column ").append(this.column);
            }
        }
        if (!StringUtils.isNullOrEmpty(source)) {
            sb.append(" of ").append(source);
        }
        return sb.toString();
    }
}
