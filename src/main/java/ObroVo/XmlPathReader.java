package ObroVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small non-validating XML reader. It loads a document into a tree whose elements are found
 * by paths such as "/Envelope/Body/Fault/Reason/Text" or "/fetch/entity/attribute[2]" (element
 * names compared without their namespace prefix, indexes counted from 1), and gives the
 * attributes, children, text and source XML of the selected element. While parsing it also
 * reports the elements and text to a handler: logEventDetailed when an element starts (its
 * attributes are then those of the reader), logError with its text, logEvent when it ends.
 */
public class XmlPathReader {
    private String source;
    private Node root;
    private Node current;
    private Logger handler;
    private boolean validating;
    private boolean namespaceAware = true;
    private final Map<String, String> options = new HashMap<String, String>();
    /** The line of the element last reported to the handler (from 1). */
    public int line = 1;
    private int column = 1;
    private int located = 0;

    /** One element: its name, attributes, children and where it stands in the source. */
    private static final class Node {
        final String name;
        final Node parent;
        final List<String> attributeNames = new ArrayList<String>();
        final List<String> attributeValues = new ArrayList<String>();
        final List<Node> children = new ArrayList<Node>();
        final StringBuilder text = new StringBuilder();
        int start;
        int innerStart;
        int innerEnd;
        int end;

        Node(String name, Node parent) {
            this.name = name;
            this.parent = parent;
        }
    }

    public void setHandler(Logger handler) {
        this.handler = handler;
    }

    /** The reader checks well-formedness only; a DTD is never read, whatever this says. */
    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    /** With namespace awareness the handler gets local names without prefixes. */
    public void setNamespaceAware(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }

    /** Takes a "Name=Value" option, such as PreserveWhitespace=true. */
    public void setOption(String option) {
        int eq = option.indexOf('=');
        String name = (eq < 0 ? option : option.substring(0, eq)).trim().toLowerCase();
        options.put(name, eq < 0 ? "" : option.substring(eq + 1).trim());
    }

    private boolean preserveWhitespace() {
        return StringUtils.toBoolean(options.get("preservewhitespace"), false);
    }

    /** Loads a document and selects its root element. */
    public void load(String xml) {
        try {
            read(xml);
        } catch (ConnectorException2 ex) {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    /** Parses a document, reporting it to the handler, and selects its root element. */
    public void parse(String xml) throws ConnectorException2 {
        read(xml);
    }

    public void reset() {
        source = null;
        root = null;
        current = null;
        line = 1;
        column = 1;
        located = 0;
    }

    /** The column of the element last reported to the handler (from 1). */
    public int getColumn() {
        return column;
    }

    /** The value of the selected element's attribute with the given name, or null. */
    public String getAttribute(String name) {
        int index = current == null ? -1 : current.attributeNames.indexOf(name);
        return index < 0 ? null : current.attributeValues.get(index);
    }

    /** Selects the element of an absolute path; a path that does not exist is an error. */
    public void selectPath(String path) {
        Node node = find(path);
        if (node == null) {
            throw new IllegalArgumentException("The XPath '" + path + "' does not exist.");
        }
        current = node;
    }

    public boolean hasPath(String path) {
        return find(path) != null;
    }

    public int getAttributeCount() {
        return current == null ? 0 : current.attributeNames.size();
    }

    /** The name of an attribute, without its prefix (i:type is type); namespace declarations keep theirs. */
    public String getAttributeName(int index) {
        String name = current.attributeNames.get(index);
        return name.startsWith("xmlns") ? name : localName(name);
    }

    public String getAttributeValue(int index) {
        return current.attributeValues.get(index);
    }

    public int getChildCount() {
        return current == null ? 0 : current.children.size();
    }

    /** The name of a child element, without its prefix. */
    public String getChildName(int index) {
        return localName(current.children.get(index).name);
    }

    /** The text of the selected element and of all elements within it. */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        appendText(current, sb);
        return sb.toString();
    }

    /** The selected element as it stands in the source. */
    public String getXml() {
        return source.substring(current.start, current.end);
    }

    /** What stands between the tags of the selected element in the source. */
    public String getInnerXml() {
        return current.innerEnd < current.innerStart ? "" : source.substring(current.innerStart, current.innerEnd);
    }

    private static void appendText(Node node, StringBuilder sb) {
        if (node == null) {
            return;
        }
        sb.append(node.text);
        for (Node child : node.children) {
            appendText(child, sb);
        }
    }

    private static String localName(String name) {
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    private Node find(String path) {
        if (root == null || path == null) {
            return null;
        }
        String[] steps = StringUtils.split(path.trim(), false, "/", true);
        Node node = null;
        for (String step : steps) {
            String name = step.trim();
            int index = 1;
            int open = name.indexOf('[');
            if (open > 0 && name.endsWith("]")) {
                index = StringUtils.parseInt(name.substring(open + 1, name.length() - 1), -1);
                name = name.substring(0, open).trim();
            }
            List<Node> candidates = new ArrayList<Node>();
            if (node == null) {
                candidates.add(root);
            } else {
                candidates = node.children;
            }
            Node match = null;
            int seen = 0;
            for (Node candidate : candidates) {
                if (localName(candidate.name).equals(localName(name)) && ++seen == index) {
                    match = candidate;
                    break;
                }
            }
            if (match == null) {
                return null;
            }
            node = match;
        }
        return node;
    }

    // ---- parsing ----

    private void read(String xml) throws ConnectorException2 {
        reset();
        source = xml == null ? "" : xml;
        int pos = 0;
        Node open = null;
        int length = source.length();
        while (pos < length) {
            int lt = source.indexOf('<', pos);
            if (lt < 0) {
                lt = length;
            }
            if (lt > pos) {
                text(open, source.substring(pos, lt), false);
            }
            if (lt >= length) {
                break;
            }
            if (source.startsWith("<!--", lt)) {
                pos = skipTo(lt, "-->");
            } else if (source.startsWith("<![CDATA[", lt)) {
                int end = source.indexOf("]]>", lt);
                if (end < 0) {
                    throw error(lt, "unterminated CDATA section");
                }
                text(open, source.substring(lt + 9, end), true);
                pos = end + 3;
            } else if (source.startsWith("<?", lt)) {
                pos = skipTo(lt, "?>");
            } else if (source.startsWith("<!", lt)) {
                pos = skipDoctype(lt);
            } else if (source.startsWith("</", lt)) {
                int gt = source.indexOf('>', lt);
                if (gt < 0 || open == null) {
                    throw error(lt, "unexpected end tag");
                }
                String name = source.substring(lt + 2, gt).trim();
                if (!name.equals(open.name)) {
                    throw error(lt, "end tag </" + name + "> does not match <" + open.name + ">");
                }
                open.innerEnd = lt;
                open.end = gt + 1;
                current = open;
                fire(open, false, false);
                open = open.parent;
                pos = gt + 1;
            } else {
                pos = startTag(lt, open);
                Node node = current;
                if (node.end == 0) {
                    open = node;
                }
            }
        }
        if (open != null) {
            throw error(length, "element <" + open.name + "> is not closed");
        }
        if (root == null) {
            throw error(0, "the document has no element");
        }
        current = root;
    }

    /** Reads a start tag at lt; the new element becomes current. Returns the position after the tag. */
    private int startTag(int lt, Node parent) throws ConnectorException2 {
        int pos = lt + 1;
        int nameEnd = pos;
        while (nameEnd < source.length() && !Character.isWhitespace(source.charAt(nameEnd)) && source.charAt(nameEnd) != '>' && source.charAt(nameEnd) != '/') {
            nameEnd++;
        }
        if (nameEnd == pos) {
            throw error(lt, "element name expected");
        }
        Node node = new Node(source.substring(pos, nameEnd), parent);
        node.start = lt;
        pos = nameEnd;
        while (true) {
            while (pos < source.length() && Character.isWhitespace(source.charAt(pos))) {
                pos++;
            }
            if (pos >= source.length()) {
                throw error(lt, "unterminated start tag");
            }
            char c = source.charAt(pos);
            if (c == '>' || source.startsWith("/>", pos)) {
                break;
            }
            int eq = source.indexOf('=', pos);
            if (eq < 0) {
                throw error(pos, "attribute value expected");
            }
            String attrName = source.substring(pos, eq).trim();
            int q = eq + 1;
            while (q < source.length() && Character.isWhitespace(source.charAt(q))) {
                q++;
            }
            char quote = q < source.length() ? source.charAt(q) : ' ';
            int close = quote == '"' || quote == '\'' ? source.indexOf(quote, q + 1) : -1;
            if (close < 0) {
                throw error(q, "quoted attribute value expected");
            }
            node.attributeNames.add(attrName);
            node.attributeValues.add(StringUtils.unescapeXml(source.substring(q + 1, close)));
            pos = close + 1;
        }
        boolean empty = source.startsWith("/>", pos);
        pos += empty ? 2 : 1;
        node.innerStart = pos;
        if (empty) {
            node.innerEnd = lt;
            node.end = pos;
        }
        if (parent == null) {
            if (root != null) {
                throw error(lt, "a second root element");
            }
            root = node;
        } else {
            parent.children.add(node);
        }
        current = node;
        fire(node, true, empty);
        if (empty) {
            fire(node, false, true);
        }
        return pos;
    }

    private void text(Node open, String raw, boolean cdata) throws ConnectorException2 {
        String value = cdata ? raw : StringUtils.unescapeXml(raw);
        boolean blank = value.trim().length() == 0;
        if (open == null) {
            if (!blank) {
                throw error(0, "text outside the root element");
            }
            return;
        }
        if (blank && !cdata && !preserveWhitespace()) {
            if (handler != null) {
                handler.logTrace(value);
            }
            return;
        }
        open.text.append(value);
        if (handler != null) {
            handler.logError(value);
        }
    }

    private void fire(Node node, boolean start, boolean empty) {
        if (handler == null) {
            return;
        }
        for (int target = start ? node.start : node.innerEnd; located < target; located++) {
            if (source.charAt(located) == '\n') {
                line++;
                column = 1;
            } else {
                column++;
            }
        }
        String local = localName(node.name);
        String name = namespaceAware ? local : node.name;
        if (start) {
            handler.logEventDetailed("", name, local, empty);
        } else {
            handler.logEvent("", name, local, empty);
        }
    }

    private int skipTo(int from, String end) throws ConnectorException2 {
        int pos = source.indexOf(end, from);
        if (pos < 0) {
            throw error(from, "unterminated markup");
        }
        return pos + end.length();
    }

    /** Skips a DOCTYPE, with its internal subset in brackets if it has one. */
    private int skipDoctype(int from) throws ConnectorException2 {
        int depth = 0;
        for (int i = from + 2; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
            } else if (c == '>' && depth <= 0) {
                return i + 1;
            }
        }
        throw error(from, "unterminated declaration");
    }

    private ConnectorException2 error(int pos, String message) {
        return new ConnectorException2("XmlParseError", "The XML could not be parsed at position " + pos + ": " + message + ".");
    }
}
