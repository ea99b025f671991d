package ObroVo;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Parses an XML or JSON value (mode 0 tells by its first character, 1 is XML, 2 JSON), reports
 * what it holds to a TargetListener and gives it back in compact form: XML without the
 * whitespace between elements (and without comments when they are ignored), JSON without blanks.
 * Reported: onName for each element or JSON object/array member (with its depth), onNamedPair
 * for each attribute, onPair for each JSON value (by path), onText for text, onString for
 * comments, then onCount (elements/members), onDefinition (format, root, namespace, depth),
 * onNumbers (input length, milliseconds taken, elements/members, format 1 XML or 2 JSON) and,
 * when enabled, the result encoded in the chosen encoding through onBytes and in records of
 * BufferSize KB through onRecord. Names are reported with the prefix before them. A value nested
 * deeper than MaxDepth (when not 0) is refused.
 */
class ParserCore {
    /** True while the owner sets the parser up (settings are then not checked). */
    public boolean initializing = false;
    private final TargetListener listener;
    private final Object context;
    private boolean enabled = false;
    private String encoding = "";
    private int mode = 0;
    private String prefix = "";
    private boolean ignoreComments = false;
    private int maxDepth = 0;
    private int bufferSize = 60;

    private int count;
    private int deepest;
    private String firstChild;

    public ParserCore(TargetListener listener, Object context) {
        this.listener = listener;
        this.context = context;
    }

    /** Whether the result is also reported as bytes and records. */
    public void setEnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEncoding(String encoding) {
        if (!this.initializing && encoding != null && encoding.length() > 0 && !Charset.isSupported(encoding)) {
            throw new AsnException(201, "Unsupported encoding: " + encoding + ".");
        }
        this.encoding = encoding == null ? "" : encoding;
    }

    public void setMode(int mode) {
        if (mode < 0 || mode > 2) {
            throw new AsnException(201, "Invalid mode: " + mode + ".");
        }
        this.mode = mode;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
    }

    public void setIgnoreComments(boolean ignore) {
        this.ignoreComments = ignore;
    }

    public void setMaxDepth(int depth) {
        this.maxDepth = Math.max(0, depth);
    }

    /** The size, in KB, of the records the result is reported in. */
    public void setBufferSize(int kilobytes) {
        if (kilobytes <= 0) {
            throw new AsnException(201, "The buffer size must be positive.");
        }
        this.bufferSize = kilobytes;
    }

    public String parseValue(String input) throws AsnException {
        String text = input == null ? "" : input.trim();
        int format = this.mode;
        if (format == 0) {
            format = text.startsWith("<") ? 1 : (text.startsWith("{") || text.startsWith("[")) ? 2 : 0;
        }
        if (format == 0) {
            throw new AsnException(202, "The value is neither XML nor JSON.");
        }
        long started = System.currentTimeMillis();
        this.count = 0;
        this.deepest = 0;
        this.firstChild = "";
        String result;
        if (format == 1) {
            Document doc;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new AsnException(e, 203, "The value is not well-formed XML: " + AsnException.describe(e));
            }
            StringBuilder out = new StringBuilder();
            Element root = doc.getDocumentElement();
            walkXml(root, 1, out);
            result = out.toString();
            this.listener.onCount(this.count);
            this.listener.onDefinition("XML", root.getNodeName(), 1, "", this.count, this.prefix, this.firstChild,
                root.getNodeName(), root.getNamespaceURI() == null ? "" : root.getNamespaceURI(), true, false, this.deepest);
        } else {
            int[] pos = { 0 };
            StringBuilder out = new StringBuilder();
            String rootKind = text.startsWith("[") ? "array" : "object";
            walkJson(text, pos, "", 0, out);
            skipBlanks(text, pos);
            if (pos[0] != text.length()) {
                throw new AsnException(203, "The value is not valid JSON: text after its end.");
            }
            result = out.toString();
            this.listener.onCount(this.count);
            this.listener.onDefinition("JSON", rootKind, 0, "", this.count, this.prefix, this.firstChild, rootKind, "",
                false, true, this.deepest);
        }
        this.listener.onNumbers(text.length(), System.currentTimeMillis() - started, this.count, format);
        if (this.enabled) {
            Charset charset = this.encoding.length() == 0 ? StandardCharsets.UTF_8 : Charset.forName(this.encoding);
            byte[] bytes = result.getBytes(charset);
            this.listener.onBytes(bytes, charset.name(), format == 1 ? "XML" : "JSON", "parseValue", new boolean[] { true });
            int record = this.bufferSize * 1024;
            int total = (bytes.length + record - 1) / record;
            for (int i = 0; i < total; i++) {
                this.listener.onRecord(format, i + 1, total,
                    java.util.Arrays.copyOfRange(bytes, i * record, Math.min(bytes.length, (i + 1) * record)));
            }
        }
        return result;
    }

    private void enter(int depth, String name) {
        if (this.maxDepth > 0 && depth > this.maxDepth) {
            throw new AsnException(204, "The value is nested deeper than " + this.maxDepth + " levels.");
        }
        this.deepest = Math.max(this.deepest, depth);
        this.count++;
        if (depth == 2 && this.firstChild.length() == 0) {
            this.firstChild = name;
        }
        this.listener.onName(depth, this.prefix + name);
    }

    private void walkXml(Element e, int depth, StringBuilder out) {
        enter(depth, e.getNodeName());
        out.append('<').append(e.getNodeName());
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            this.listener.onNamedPair(depth, this.prefix + a.getNodeName(), a.getNodeValue());
            out.append(' ').append(a.getNodeName()).append("=\"").append(escape(a.getNodeValue(), true)).append('"');
        }
        if (e.getFirstChild() == null) {
            out.append("/>");
            return;
        }
        out.append('>');
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            switch (n.getNodeType()) {
                case Node.ELEMENT_NODE:
                    walkXml((Element) n, depth + 1, out);
                    break;
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                    if (n.getNodeValue().trim().length() > 0) {
                        this.listener.onText(n.getNodeValue());
                        out.append(escape(n.getNodeValue(), false));
                    }
                    break;
                case Node.COMMENT_NODE:
                    if (!this.ignoreComments) {
                        this.listener.onString(n.getNodeValue());
                        out.append("<!--").append(n.getNodeValue()).append("-->");
                    }
                    break;
                default:
                    break;
            }
        }
        out.append("</").append(e.getNodeName()).append('>');
    }

    private static String escape(String s, boolean attribute) {
        String out = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return attribute ? out.replace("\"", "&quot;") : out;
    }

    private static void skipBlanks(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    // one JSON value at pos, copied without blanks to out
    private void walkJson(String s, int[] pos, String path, int depth, StringBuilder out) {
        skipBlanks(s, pos);
        if (pos[0] >= s.length()) {
            throw new AsnException(203, "The value is not valid JSON: it ends too early.");
        }
        char c = s.charAt(pos[0]);
        if (c == '{' || c == '[') {
            boolean object = c == '{';
            char close = object ? '}' : ']';
            out.append(c);
            pos[0]++;
            skipBlanks(s, pos);
            int index = 0;
            if (pos[0] < s.length() && s.charAt(pos[0]) == close) {
                pos[0]++;
                out.append(close);
                return;
            }
            while (true) {
                String name;
                if (object) {
                    skipBlanks(s, pos);
                    int start = out.length();
                    name = readJsonString(s, pos, out);
                    skipBlanks(s, pos);
                    if (pos[0] >= s.length() || s.charAt(pos[0]) != ':') {
                        throw new AsnException(203, "The value is not valid JSON: ':' expected after " + out.substring(start) + ".");
                    }
                    pos[0]++;
                    out.append(':');
                } else {
                    name = "[" + index + "]";
                }
                enter(depth + 1, name);
                walkJson(s, pos, path + (object ? "/" + name : name), depth + 1, out);
                index++;
                skipBlanks(s, pos);
                char next = pos[0] < s.length() ? s.charAt(pos[0]) : 0;
                pos[0]++;
                if (next == close) {
                    out.append(close);
                    return;
                }
                if (next != ',') {
                    throw new AsnException(203, "The value is not valid JSON: ',' or '" + close + "' expected.");
                }
                out.append(',');
            }
        }
        StringBuilder value = new StringBuilder();
        if (c == '"') {
            value.append(readJsonString(s, pos, out));
        } else {
            int start = pos[0];
            while (pos[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos[0])) < 0) {
                pos[0]++;
            }
            String word = s.substring(start, pos[0]);
            if (!word.matches("true|false|null|-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) {
                throw new AsnException(203, "The value is not valid JSON: \"" + word + "\".");
            }
            value.append(word);
            out.append(word);
        }
        this.listener.onPair(this.prefix + path, value.toString());
    }

    // a JSON string at pos (copied to out as written), given back without its quotes and escapes
    private static String readJsonString(String s, int[] pos, StringBuilder out) {
        if (pos[0] >= s.length() || s.charAt(pos[0]) != '"') {
            throw new AsnException(203, "The value is not valid JSON: a string was expected.");
        }
        int start = pos[0]++;
        StringBuilder value = new StringBuilder();
        while (pos[0] < s.length() && s.charAt(pos[0]) != '"') {
            char ch = s.charAt(pos[0]++);
            if (ch == '\\' && pos[0] < s.length()) {
                char e = s.charAt(pos[0]++);
                if (e == 'u' && pos[0] + 4 <= s.length()) {
                    value.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                    pos[0] += 4;
                } else {
                    value.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            } else {
                value.append(ch);
            }
        }
        if (pos[0] >= s.length()) {
            throw new AsnException(203, "The value is not valid JSON: a string is not closed.");
        }
        pos[0]++;
        out.append(s, start, pos[0]);
        return value.toString();
    }
}
