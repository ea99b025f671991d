package ObroVo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A JSON reader. It loads a document into a tree walked by paths: "/json" is the document,
 * "/json/name" a member of an object and "/json/list/[2]" the second element of an array (a
 * trailing slash is allowed). names and values are given as written in the source (strings
 * with their quotes). While parsing it reports the document to a JsonEventHandler and to the
 * DocumentHandler it was made for: each value starts and ends as an element named after its
 * member ("json" for the document), and plain values give their text.
 *
 * Options: StringProcessingOptions (1 takes the quotes off string text in the events, 2 reads
 * its escapes). A lenient reader also takes comments and trailing commas.
 */
public class JsonReader {
    private static final int OBJECT = 1;
    private static final int ARRAY = 2;
    private static final int PLAIN = 3;

    private final DocumentHandler owner;
    private JsonEventHandler handler;
    private boolean lenient;
    private int stringOptions;
    private String inputFile;
    private final StringBuilder input = new StringBuilder();
    private String source;
    private int pos;
    private Node root;
    private Node current;

    /** One value of the tree: its member name (as written), kind, source text and children. */
    private static final class Node {
        final String name;
        final Node parent;
        int kind;
        int start;
        int end;
        final List<Node> children = new ArrayList<Node>();

        Node(String name, Node parent) {
            this.name = name;
            this.parent = parent;
        }
    }

    public JsonReader() {
        this(null);
    }

    /** A reader that reports to the owner; an owner that is a TextHandler gets the text of an input file to feed back. */
    public JsonReader(DocumentHandler owner) {
        this.owner = owner;
    }

    public void setHandler(JsonEventHandler handler) {
        this.handler = handler;
    }

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public void setOption(String option) {
        int eq = option.indexOf('=');
        String name = (eq < 0 ? option : option.substring(0, eq)).trim().toLowerCase();
        String value = eq < 0 ? "" : option.substring(eq + 1).trim();
        if (name.equals("stringprocessingoptions")) {
            stringOptions = StringUtils.parseInt(value, 0);
        }
    }

    public void setInput(String json) {
        inputFile = null;
        input.setLength(0);
        input.append(json == null ? "" : json);
    }

    public void setInputFile(String path) {
        inputFile = path;
        input.setLength(0);
    }

    /** Takes text of the input, from startIndex up to endIndex. */
    public void feed(char[] text, int startIndex, int endIndex) {
        input.append(text, startIndex, endIndex - startIndex);
    }

    public void close() {
        input.setLength(0);
        inputFile = null;
    }

    /** Reads the input (the file, if one is set) into the tree, reporting it to the handlers. */
    public void parse() {
        if (inputFile != null) {
            readFile();
        }
        source = input.toString();
        pos = 0;
        root = null;
        current = null;
        try {
            if (handler != null) {
                handler.onStartDocument();
            }
            if (owner != null) {
                owner.startDocument();
            }
            skipSpace();
            root = value("json", null);
            skipSpace();
            if (pos < source.length()) {
                throw error("unexpected text after the document");
            }
            if (handler != null) {
                handler.onEndDocument();
            }
            if (owner != null) {
                owner.endDocument();
            }
        } catch (IllegalArgumentException ex) {
            if (handler != null) {
                handler.onError(1, ex.getMessage());
            }
            throw ex;
        }
        current = root;
    }

    private void readFile() {
        input.setLength(0);
        char[] buffer = new char[8192];
        try (Reader reader = new InputStreamReader(new FileInputStream(inputFile), StandardCharsets.UTF_8)) {
            int n;
            while ((n = reader.read(buffer)) > 0) {
                if (owner instanceof TextHandler) {
                    ((TextHandler) owner).characters(buffer, 0, n);
                } else {
                    feed(buffer, 0, n);
                }
            }
        } catch (IOException ex) {
            throw new IllegalArgumentException("The file " + inputFile + " could not be read: " + ex.getMessage(), ex);
        }
    }

    // ---- the tree ----

    public boolean exists(String path) {
        return find(path) != null;
    }

    /** Makes the value of the path the current one; a path that does not exist is an error. */
    public void enter(String path) {
        Node node = find(path);
        if (node == null) {
            throw new IllegalArgumentException("The path '" + path + "' does not exist.");
        }
        current = node;
    }

    /** The path of the current value, without a trailing slash. */
    public String currentPath() {
        StringBuilder sb = new StringBuilder();
        for (Node node = current; node != null; node = node.parent) {
            String step = node.parent == null ? "json"
                    : node.parent.kind == ARRAY ? "[" + (node.parent.children.indexOf(node) + 1) + "]" : unquote(node.name);
            sb.insert(0, "/" + step);
        }
        return sb.toString();
    }

    /** The member name of the current value, without quotes. */
    public String currentValue() {
        return current.parent == null ? "json" : unquote(current.name);
    }

    /** The current value as written in the source. */
    public String readValue() {
        return source.substring(current.start, current.end);
    }

    public int childCount() {
        return current == null ? 0 : current.children.size();
    }

    /** The name of a member of the current object, as written (with its quotes). */
    public String nameAt(int index) {
        return current.children.get(index).name;
    }

    /** A child value of the current value, as written in the source. */
    public String valueAt(int index) {
        Node node = current.children.get(index);
        return source.substring(node.start, node.end);
    }

    private Node find(String path) {
        if (root == null || path == null) {
            return null;
        }
        Node node = null;
        for (String step : StringUtils.split(path, true, "/", true)) {
            if (node == null) {
                if (!step.equals("json")) {
                    return null;
                }
                node = root;
                continue;
            }
            Node next = null;
            if (step.startsWith("[") && step.endsWith("]")) {
                int index = StringUtils.parseInt(step.substring(1, step.length() - 1), 0);
                if (index >= 1 && index <= node.children.size()) {
                    next = node.children.get(index - 1);
                }
            } else if (node.kind == OBJECT) {
                for (Node child : node.children) {
                    if (unquote(child.name).equals(step)) {
                        next = child;
                        break;
                    }
                }
            }
            if (next == null) {
                return null;
            }
            node = next;
        }
        return node;
    }

    private static String unquote(String name) {
        return name.length() >= 2 && name.charAt(0) == '"' && name.endsWith("\"") ? name.substring(1, name.length() - 1) : name;
    }

    // ---- parsing ----

    private Node value(String name, Node parent) {
        Node node = new Node(name, parent);
        node.start = pos;
        String elementName = unquote(name);
        if (handler != null) {
            handler.onStartElement(elementName);
        }
        if (owner != null) {
            owner.startElement(elementName);
        }
        if (pos >= source.length()) {
            throw error("a value is missing");
        }
        char c = source.charAt(pos);
        if (c == '{') {
            node.kind = OBJECT;
            pos++;
            members(node);
        } else if (c == '[') {
            node.kind = ARRAY;
            pos++;
            elements(node);
        } else {
            node.kind = PLAIN;
            String text = c == '"' ? string() : literal();
            if (handler != null) {
                handler.onCharacters(text);
            }
            if (owner != null) {
                owner.appendText(text);
            }
        }
        node.end = pos;
        if (handler != null) {
            handler.onEndElement(elementName);
        }
        if (owner != null) {
            owner.endElement(elementName);
        }
        return node;
    }

    private void members(Node node) {
        skipSpace();
        while (true) {
            if (pos < source.length() && source.charAt(pos) == '}' && (node.children.isEmpty() || lenient)) {
                pos++;
                return;
            }
            if (pos >= source.length() || source.charAt(pos) != '"') {
                throw error("a member name is expected");
            }
            int nameStart = pos;
            skipString();
            String name = source.substring(nameStart, pos);
            skipSpace();
            expect(':');
            skipSpace();
            node.children.add(value(name, node));
            skipSpace();
            if (pos < source.length() && source.charAt(pos) == ',') {
                pos++;
                skipSpace();
                if (!lenient && pos < source.length() && source.charAt(pos) == '}') {
                    throw error("a member is expected after ','");
                }
                continue;
            }
            expect('}');
            return;
        }
    }

    private void elements(Node node) {
        skipSpace();
        while (true) {
            if (pos < source.length() && source.charAt(pos) == ']' && (node.children.isEmpty() || lenient)) {
                pos++;
                return;
            }
            node.children.add(value(node.name, node));
            skipSpace();
            if (pos < source.length() && source.charAt(pos) == ',') {
                pos++;
                skipSpace();
                if (!lenient && pos < source.length() && source.charAt(pos) == ']') {
                    throw error("a value is expected after ','");
                }
                continue;
            }
            expect(']');
            return;
        }
    }

    /** Reads a string value; its event text follows the StringProcessingOptions. */
    private String string() {
        int start = pos;
        skipString();
        String raw = source.substring(start, pos);
        String text = (stringOptions & 1) != 0 ? raw.substring(1, raw.length() - 1) : raw;
        return (stringOptions & 2) != 0 ? StringUtils.unescape(text) : text;
    }

    private void skipString() {
        pos++;
        while (pos < source.length()) {
            char c = source.charAt(pos++);
            if (c == '\\') {
                pos++;
            } else if (c == '"') {
                return;
            }
        }
        throw error("a string is not closed");
    }

    /** A number, true, false or null. */
    private String literal() {
        int start = pos;
        while (pos < source.length() && "{}[],: \t\r\n/".indexOf(source.charAt(pos)) < 0) {
            pos++;
        }
        String text = source.substring(start, pos);
        if (text.isEmpty() || !(text.equals("true") || text.equals("false") || text.equals("null") || text.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?"))) {
            throw error("'" + text + "' is not a JSON value");
        }
        return text;
    }

    private void expect(char c) {
        if (pos >= source.length() || source.charAt(pos) != c) {
            throw error("'" + c + "' is expected");
        }
        pos++;
    }

    /** Skips blanks and, when lenient, // and block comments. */
    private void skipSpace() {
        int start = pos;
        while (pos < source.length()) {
            char c = source.charAt(pos);
            if (Character.isWhitespace(c)) {
                pos++;
            } else if (lenient && source.startsWith("//", pos)) {
                int end = source.indexOf('\n', pos);
                comment(pos, end < 0 ? source.length() : end);
            } else if (lenient && source.startsWith("/*", pos)) {
                int end = source.indexOf("*/", pos + 2);
                if (end < 0) {
                    throw error("a comment is not closed");
                }
                comment(pos, end + 2);
            } else {
                break;
            }
        }
        if (pos > start && handler != null) {
            handler.onWhitespace(source.substring(start, pos));
        }
    }

    private void comment(int start, int end) {
        if (handler != null) {
            handler.onComment(source.substring(start, end));
        }
        if (owner != null) {
            owner.comment(source.substring(start, end));
        }
        pos = end;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException("Invalid JSON at position " + pos + ": " + message + ".");
    }
}
