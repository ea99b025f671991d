package ObroVo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads script markup, fed in pieces through parseText, into a tree of ScriptElement nodes under
 * a document node, and reports what it reads to a ReportSink: text (startSection, or addWarning
 * for layout white space), start tags (addEntry, with the new element as currentNode), end tags
 * (addLink), comments and declarations (addError) and processing instructions (addInfo).
 * The markup is read leniently: attribute values may be unquoted, and an end tag closes the
 * elements left open inside the element it ends, but never below baseLevel (the innermost open
 * element itself may always end).
 */
public class ScriptParser {
    public ScriptElement currentNode;
    public int nodeCount = 0;
    public int level = 0;
    public int baseIndex = 0;
    public int baseLevel = 0;
    public String baseUri = "";
    public String sourceName = null;

    private final ScriptSource owner;
    private final ReportSink sink;
    private final ScriptElement documentNode;
    private final Hashtable<String, String> declaredPrefixes = new Hashtable<String, String>();
    private final StringBuilder pending = new StringBuilder();
    private boolean validateOnly = false;
    private boolean namespaceAware = false;
    private int line = 1;
    private int column = 1;

    public ScriptParser(ScriptSource owner, ReportSink sink) {
        this.owner = owner;
        this.sink = sink;
        this.documentNode = new ScriptElement(null, "", "/", "", "/", new Vector(), new Vector(), 0, 0, this,
                this.nodeCount++);
        this.documentNode.handle = new RootElement(this.documentNode, owner);
        this.currentNode = this.documentNode;
    }

    public ScriptSource getOwner() {
        return this.owner;
    }

    public void setValidateOnly(boolean validateOnly) {
        this.validateOnly = validateOnly;
    }

    public void setNamespaceAware(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }

    /**
     * Declares a namespace prefix for every element of the documents read by this parser.
     */
    public void declarePrefix(String prefix, String uri) {
        this.declaredPrefixes.put(prefix.toLowerCase(), uri);
    }

    /**
     * Reads the next piece of markup. A construct left incomplete at the end of the piece is
     * kept and read with the next piece.
     */
    public void parseText(String text) throws ConnectorException2 {
        if (text == null) {
            return;
        }
        this.pending.append(text);
        String buf = this.pending.toString();
        int pos = 0;
        int length = buf.length();
        while (pos < length) {
            int lt = buf.indexOf('<', pos);
            if (lt < 0) {
                emitText(buf.substring(pos));
                pos = length;
                break;
            }
            if (lt > pos) {
                emitText(buf.substring(pos, lt));
                pos = lt;
            }
            int end = readConstruct(buf, pos);
            if (end < 0) {
                break; // incomplete: wait for the next piece
            }
            pos = end;
        }
        this.pending.delete(0, pos);
    }

    /**
     * Closes the open elements: all of them down to the document node for "/", else up to and
     * including the innermost open element with the given name.
     */
    public void closeScope(String name) throws ConnectorException2 {
        if ("/".equals(name)) {
            while (this.currentNode != this.documentNode) {
                closeCurrent();
            }
            return;
        }
        while (this.currentNode != this.documentNode) {
            boolean last = this.currentNode.name.equalsIgnoreCase(name);
            closeCurrent();
            if (last) {
                return;
            }
        }
    }

    // Reads the construct that starts with '<' at pos; returns the position after it, or -1 when incomplete.
    private int readConstruct(String buf, int pos) throws ConnectorException2 {
        if (buf.startsWith("<!--", pos)) {
            int end = buf.indexOf("-->", pos + 4);
            if (end < 0) {
                return -1;
            }
            if (!this.validateOnly) {
                this.sink.addError(buf.substring(pos + 2, end + 2));
            }
            advance(buf, pos, end + 3);
            return end + 3;
        }
        if (buf.startsWith("<![CDATA[", pos)) {
            int end = buf.indexOf("]]>", pos + 9);
            if (end < 0) {
                return -1;
            }
            String data = buf.substring(pos + 9, end);
            if (!this.validateOnly && data.length() > 0) {
                this.sink.startSection(data);
            }
            advance(buf, pos, end + 3);
            return end + 3;
        }
        if (buf.startsWith("<!", pos)) {
            int end = buf.indexOf(">", pos + 2);
            if (end < 0) {
                return -1;
            }
            if (!this.validateOnly) {
                this.sink.addError(buf.substring(pos + 2, end));
            }
            advance(buf, pos, end + 1);
            return end + 1;
        }
        if (buf.startsWith("<?", pos)) {
            int end = buf.indexOf("?>", pos + 2);
            if (end < 0) {
                return -1;
            }
            if (!this.validateOnly) {
                this.sink.addInfo(buf.substring(pos + 2, end));
            }
            advance(buf, pos, end + 2);
            return end + 2;
        }
        int end = findTagEnd(buf, pos + 1);
        if (end < 0) {
            return -1;
        }
        int tagLine = this.line;
        int tagColumn = this.column;
        String tag = buf.substring(pos + 1, end);
        advance(buf, pos, end + 1);
        if (tag.startsWith("/")) {
            endElement(tag.substring(1).trim());
        } else {
            startElement(tag, tagLine, tagColumn);
        }
        return end + 1;
    }

    // The position of the '>' that ends the tag, skipping quoted attribute values; -1 when not read yet.
    private static int findTagEnd(String buf, int from) {
        char quote = 0;
        for (int i = from; i < buf.length(); i++) {
            char c = buf.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                // a quote opens a value only right after '='
                int j = i - 1;
                while (j >= from && Character.isWhitespace(buf.charAt(j))) {
                    j--;
                }
                if (j >= from && buf.charAt(j) == '=') {
                    quote = c;
                }
            } else if (c == '>') {
                return i;
            }
        }
        return -1;
    }

    private void advance(String buf, int from, int to) {
        for (int i = from; i < to; i++) {
            if (buf.charAt(i) == '\n') {
                this.line++;
                this.column = 1;
            } else {
                this.column++;
            }
        }
    }

    private void emitText(String raw) throws ConnectorException2 {
        advance(raw, 0, raw.length());
        if (this.validateOnly || raw.length() == 0) {
            return;
        }
        String text = decodeEntities(raw);
        if (text.trim().length() == 0) {
            this.sink.addWarning(text);
        } else {
            this.sink.startSection(text);
        }
    }

    private void startElement(String tag, int tagLine, int tagColumn) throws ConnectorException2 {
        boolean selfClosing = false;
        String body = tag;
        if (body.endsWith("/")) {
            selfClosing = true;
            body = body.substring(0, body.length() - 1);
        }
        int i = 0;
        int n = body.length();
        while (i < n && !Character.isWhitespace(body.charAt(i))) {
            i++;
        }
        String qname = body.substring(0, i);
        if (qname.length() == 0) {
            throw new ScriptException("rsb:parse", "An element name is missing at line " + tagLine + ".", null);
        }
        Vector attributes = new Vector();
        Vector namespaces = new Vector();
        while (i < n) {
            while (i < n && Character.isWhitespace(body.charAt(i))) {
                i++;
            }
            if (i >= n) {
                break;
            }
            int nameStart = i;
            while (i < n && !Character.isWhitespace(body.charAt(i)) && body.charAt(i) != '=') {
                i++;
            }
            String attrName = body.substring(nameStart, i);
            while (i < n && Character.isWhitespace(body.charAt(i))) {
                i++;
            }
            String value = "";
            if (i < n && body.charAt(i) == '=') {
                i++;
                while (i < n && Character.isWhitespace(body.charAt(i))) {
                    i++;
                }
                if (i < n && (body.charAt(i) == '"' || body.charAt(i) == '\'')) {
                    char quote = body.charAt(i);
                    int close = body.indexOf(quote, i + 1);
                    if (close < 0) {
                        throw new ScriptException("rsb:parse", "The value of the attribute '" + attrName
                                + "' is not closed at line " + tagLine + ".", null);
                    }
                    value = body.substring(i + 1, close);
                    i = close + 1;
                } else {
                    int valueStart = i;
                    while (i < n && !Character.isWhitespace(body.charAt(i))) {
                        i++;
                    }
                    value = body.substring(valueStart, i);
                }
            }
            ScriptAttribute attr = new ScriptAttribute(attrName, decodeEntities(value));
            if (attrName.equalsIgnoreCase("xmlns") || attr.getPrefix().equalsIgnoreCase("xmlns")) {
                namespaces.add(attr);
            } else {
                attributes.add(attr);
            }
        }
        int colon = qname.indexOf(':');
        String prefix = colon > 0 ? qname.substring(0, colon) : "";
        String localName = colon > 0 ? qname.substring(colon + 1) : qname;
        String uri = this.namespaceAware ? resolvePrefix(prefix, namespaces, tagLine) : "";

        ScriptElement element = new ScriptElement(this.currentNode, uri, qname, prefix, localName, attributes,
                namespaces, tagLine, tagColumn, this, this.nodeCount++);
        this.currentNode.appendChild(element);
        this.currentNode = element;
        this.level++;
        if (!this.validateOnly) {
            this.sink.addEntry(uri, localName, qname, selfClosing);
        }
        if (selfClosing) {
            closeCurrent();
        }
    }

    private void endElement(String qname) throws ConnectorException2 {
        // the innermost open element ends at any level; others are searched for above the base level
        if (this.currentNode != this.documentNode && this.currentNode.name.equalsIgnoreCase(qname)) {
            closeCurrent();
            return;
        }
        ScriptElement node = this.currentNode;
        int depth = this.level;
        while (node != this.documentNode && depth > this.baseLevel && !node.name.equalsIgnoreCase(qname)) {
            node = node.parent;
            depth--;
        }
        if (node == this.documentNode || depth <= this.baseLevel || !node.name.equalsIgnoreCase(qname)) {
            throw new ScriptException("rsb:parse", "The end tag </" + qname + "> at line " + this.line
                    + " does not match an open element.", this.currentNode == this.documentNode ? null : this.currentNode);
        }
        while (this.currentNode != node) {
            closeCurrent();
        }
        closeCurrent();
    }

    private void closeCurrent() throws ConnectorException2 {
        ScriptElement node = this.currentNode;
        if (!this.validateOnly) {
            this.sink.addLink(node.namespaceUri, node.name, node.localName, false);
        }
        this.currentNode = node.parent;
        this.level--;
    }

    private String resolvePrefix(String prefix, Vector namespaces, int tagLine) throws ConnectorException2 {
        String declName = prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix;
        for (int i = 0; i < namespaces.size(); i++) {
            ScriptAttribute decl = (ScriptAttribute) namespaces.get(i);
            if (decl.getName().equalsIgnoreCase(declName)) {
                return decl.getValue();
            }
        }
        for (ScriptElement node = this.currentNode; node != null; node = node.parent) {
            for (int i = 0; i < node.namespaces.size(); i++) {
                ScriptAttribute decl = (ScriptAttribute) node.namespaces.get(i);
                if (decl.getName().equalsIgnoreCase(declName)) {
                    return decl.getValue();
                }
            }
        }
        if (prefix.length() == 0) {
            return "";
        }
        String uri = this.declaredPrefixes.get(prefix.toLowerCase());
        if (uri == null) {
            throw new ScriptException("rsb:parse", "The namespace prefix '" + prefix + "' at line " + tagLine
                    + " is not declared.", null);
        }
        return uri;
    }

    /**
     * Replaces the character and the predefined entity references of markup text.
     */
    public static String decodeEntities(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi < 0 || semi - i > 10) {
                sb.append(c);
                i++;
                continue;
            }
            String entity = s.substring(i + 1, semi);
            String decoded = null;
            if (entity.equals("lt")) {
                decoded = "<";
            } else if (entity.equals("gt")) {
                decoded = ">";
            } else if (entity.equals("amp")) {
                decoded = "&";
            } else if (entity.equals("quot")) {
                decoded = "\"";
            } else if (entity.equals("apos")) {
                decoded = "'";
            } else if (entity.startsWith("#")) {
                try {
                    int code = entity.startsWith("#x") || entity.startsWith("#X")
                            ? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1));
                    decoded = new String(Character.toChars(code));
                } catch (IllegalArgumentException e) {
                    decoded = null;
                }
            }
            if (decoded == null) {
                sb.append(c);
                i++;
            } else {
                sb.append(decoded);
                i = semi + 1;
            }
        }
        return sb.toString();
    }
}
