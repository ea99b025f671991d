package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a JSON tree: an object, an array or a primitive value, with its member name (empty
 * for array elements), its parent and children. A value keeps its text and whether it was a
 * quoted string (QUOTED) or a literal such as a number, true, false or null (UNQUOTED).
 */
public class JsonNode {
    public static final int OBJECT = 0;
    public static final int ARRAY = 1;
    public static final int VALUE = 2;

    public static final int UNQUOTED = 0;
    public static final int QUOTED = 1;

    private int type;
    private String name;
    private String value;
    private int quoteType = UNQUOTED;
    private JsonNode parent;
    private final List<JsonNode> children = new ArrayList<JsonNode>();

    public JsonNode(int type) {
        this(type, "", null, UNQUOTED);
    }

    public JsonNode(int type, String name) {
        this(type, name, null, UNQUOTED);
    }

    public JsonNode(int type, String name, String value) {
        this(type, name, value, UNQUOTED);
    }

    public JsonNode(int type, String name, String value, int quoteType) {
        this.type = type;
        this.name = name == null ? "" : name;
        this.value = value;
        this.quoteType = quoteType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) throws ConnectorException2 {
        if (type != OBJECT && type != ARRAY && type != VALUE) {
            throw new ConnectorException2("JSON", "Unknown JSON node type " + type + ".");
        }
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getQuoteType() {
        return quoteType;
    }

    public void setQuoteType(int quoteType) {
        this.quoteType = quoteType;
    }

    public JsonNode getParent() {
        return parent;
    }

    public void setParent(JsonNode parent) {
        this.parent = parent;
    }

    public List<JsonNode> getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    public JsonNode getChild(int index) {
        return children.get(index);
    }

    /**
     * Adds a member or element; a primitive value has none.
     */
    public void addChild(JsonNode child) throws ConnectorException2 {
        if (type == VALUE) {
            throw new ConnectorException2("JSON", "The value '" + name + "' cannot hold members.");
        }
        child.parent = this;
        children.add(child);
    }

    /**
     * Writes the node as JSON text; pretty puts every member on a line of its own, indented
     * by two blanks a level after the given indent.
     */
    public void writeJson(String indent, StringBuilder sb, boolean pretty) {
        if (type == VALUE) {
            if (quoteType == QUOTED) {
                sb.append(StringUtils.quoteJson(value, true));
            } else {
                sb.append(StringUtils.isNullOrEmpty(value) ? "null" : value);
            }
            return;
        }
        String inner = indent + "  ";
        sb.append(type == OBJECT ? '{' : '[');
        for (int i = 0; i < children.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            if (pretty) {
                sb.append('\n').append(inner);
            }
            JsonNode child = children.get(i);
            if (type == OBJECT) {
                sb.append(StringUtils.quoteJson(child.name, true)).append(pretty ? ": " : ":");
            }
            child.writeJson(inner, sb, pretty);
        }
        if (pretty && children.size() > 0) {
            sb.append('\n').append(indent);
        }
        sb.append(type == OBJECT ? '}' : ']');
    }
}
