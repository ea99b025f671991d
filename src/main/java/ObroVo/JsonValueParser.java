package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads JSON text into a tree and moves about in it. setInput and nextToken read the text (a
 * lenient parser also takes single quoted strings, unquoted names and trailing commas); setPath
 * selects an element by an absolute path such as $.items[0]; findKey selects a node by an absolute
 * path, or by a name relative to the selected element (name[n] is the n-th value, from 1, of a
 * name that repeats). tokenType, getText and the child accessors describe the node found last.
 * Token types: 0 object, 1 array, 2 string (getText keeps the quotes), 3 number, 4 true, false or
 * null.
 */
class JsonValueParser {
    static final class Node {
        final int type;
        String text;
        final List<String> names = new ArrayList<String>();
        final List<Node> children = new ArrayList<Node>();

        Node(int type, String text) {
            this.type = type;
            this.text = text;
        }
    }

    private boolean lenient;
    private String input = "";
    private int pos;
    private Node root;
    private Node element;
    private Node current;

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public void setInput(String text) {
        this.input = text == null ? "" : text;
        this.pos = 0;
        this.root = null;
        this.element = null;
        this.current = null;
    }

    /**
     * Reads the top level token of the input; returns false when the input is not JSON.
     */
    public boolean nextToken() {
        try {
            pos = 0;
            root = readValue();
            skipSpace();
            if (pos < input.length() && !lenient) {
                throw new IllegalArgumentException("Unexpected text after the JSON value at " + pos);
            }
        } catch (RuntimeException ex) {
            root = lenient ? new Node(2, quote(input)) : null;
            if (!lenient) {
                return false;
            }
        }
        element = root;
        current = root;
        return root != null;
    }

    /**
     * Selects the element at the absolute path ($ for the top level token).
     */
    public boolean setPath(String path) {
        Node node = resolve(root, path, true);
        if (node != null) {
            element = node;
            current = node;
        }
        return node != null;
    }

    public boolean findKey(String key) {
        if (key == null || root == null) {
            return false;
        }
        boolean absolute = key.startsWith("$");
        Node node = absolute ? resolve(root, key, true) : resolve(element, key, false);
        if (node == null) {
            current = element;
            return false;
        }
        if (absolute) {
            element = node;
        }
        current = node;
        return true;
    }

    public int tokenType() {
        return current == null ? -1 : current.type;
    }

    public String getText() {
        return current == null ? null : current.text;
    }

    /**
     * The number of values below the node; the values of an array member count once each.
     */
    public int childCount() {
        return current == null ? 0 : flatNames(current).size();
    }

    public String childNameAt(int index) {
        List<String> names = current == null ? new ArrayList<String>() : flatNames(current);
        return index >= 0 && index < names.size() ? names.get(index) : null;
    }

    private static List<String> flatNames(Node node) {
        List<String> names = new ArrayList<String>();
        if (node.type == 0) {
            for (int i = 0; i < node.children.size(); i++) {
                Node child = node.children.get(i);
                int repeat = child.type == 1 ? Math.max(child.children.size(), 1) : 1;
                for (int r = 0; r < repeat; r++) {
                    names.add(node.names.get(i));
                }
            }
        } else if (node.type == 1) {
            for (int i = 0; i < node.children.size(); i++) {
                names.add("[" + i + "]");
            }
        }
        return names;
    }

    /**
     * Walks the path from the node: names separated by '.', each with an optional [n] (from 0 in an
     * absolute path, from 1 in a relative one); * matches any name.
     */
    private static Node resolve(Node from, String path, boolean absolute) {
        if (from == null || path == null) {
            return null;
        }
        String p = path.trim();
        if (absolute) {
            p = p.startsWith("$") ? p.substring(1) : p;
        }
        Node node = from;
        int i = 0;
        while (i < p.length() && node != null) {
            char ch = p.charAt(i);
            if (ch == '.') {
                i++;
                continue;
            }
            if (ch == '[') {
                int end = p.indexOf(']', i);
                if (end < 0) {
                    return null;
                }
                node = index(node, p.substring(i + 1, end).trim(), absolute);
                i = end + 1;
                continue;
            }
            int end = i;
            while (end < p.length() && p.charAt(end) != '.' && p.charAt(end) != '[') {
                end++;
            }
            node = member(node, unquote(p.substring(i, end).trim()));
            i = end;
        }
        return node;
    }

    private static Node index(Node node, String text, boolean zeroBased) {
        int n;
        try {
            n = Integer.parseInt(text) - (zeroBased ? 0 : 1);
        } catch (NumberFormatException ex) {
            return null;
        }
        if (node.type == 1) {
            return n >= 0 && n < node.children.size() ? node.children.get(n) : null;
        }
        return n == 0 ? node : null;
    }

    private static Node member(Node node, String name) {
        if (node.type != 0) {
            return null;
        }
        for (int i = 0; i < node.names.size(); i++) {
            if ("*".equals(name) || node.names.get(i).equalsIgnoreCase(name)) {
                return node.children.get(i);
            }
        }
        return null;
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && (s.charAt(0) == '\'' || s.charAt(0) == '"') && s.charAt(s.length() - 1) == s.charAt(0)) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static String quote(String s) {
        return "\"" + s + "\"";
    }

    // ---- reading ----

    private void skipSpace() {
        while (pos < input.length() && Character.isWhitespace(input.charAt(pos))) {
            pos++;
        }
    }

    private Node readValue() {
        skipSpace();
        if (pos >= input.length()) {
            throw new IllegalArgumentException("Unexpected end of the JSON text");
        }
        char ch = input.charAt(pos);
        if (ch == '{') {
            return readObject();
        }
        if (ch == '[') {
            return readArray();
        }
        if (ch == '"' || (lenient && ch == '\'')) {
            return new Node(2, readString());
        }
        int start = pos;
        while (pos < input.length() && ",:]}".indexOf(input.charAt(pos)) < 0 && !Character.isWhitespace(input.charAt(pos))) {
            pos++;
        }
        String word = input.substring(start, pos);
        if (word.isEmpty()) {
            throw new IllegalArgumentException("Unexpected character '" + ch + "' at " + start);
        }
        if (word.equals("true") || word.equals("false") || word.equals("null")) {
            return new Node(4, word);
        }
        try {
            new java.math.BigDecimal(word);
            return new Node(3, word);
        } catch (NumberFormatException ex) {
            if (lenient) {
                return new Node(2, quote(word));
            }
            throw new IllegalArgumentException("Unexpected token '" + word + "' at " + start);
        }
    }

    private String readString() {
        char q = input.charAt(pos);
        int start = pos++;
        while (pos < input.length() && input.charAt(pos) != q) {
            if (input.charAt(pos) == '\\') {
                pos++;
            }
            pos++;
        }
        if (pos >= input.length()) {
            throw new IllegalArgumentException("Unterminated string at " + start);
        }
        pos++;
        String raw = input.substring(start, pos);
        return q == '"' ? raw : "\"" + raw.substring(1, raw.length() - 1) + "\"";
    }

    private Node readObject() {
        int start = pos++;
        Node node = new Node(0, null);
        skipSpace();
        while (pos < input.length() && input.charAt(pos) != '}') {
            String name;
            char ch = input.charAt(pos);
            if (ch == '"' || (lenient && ch == '\'')) {
                String quoted = readString();
                name = StringUtils.unescape(quoted.substring(1, quoted.length() - 1));
            } else if (lenient) {
                int s = pos;
                while (pos < input.length() && input.charAt(pos) != ':' && !Character.isWhitespace(input.charAt(pos))) {
                    pos++;
                }
                name = input.substring(s, pos);
            } else {
                throw new IllegalArgumentException("Expected a member name at " + pos);
            }
            skipSpace();
            if (pos >= input.length() || input.charAt(pos) != ':') {
                throw new IllegalArgumentException("Expected ':' at " + pos);
            }
            pos++;
            node.names.add(name);
            node.children.add(readValue());
            skipSpace();
            if (pos < input.length() && input.charAt(pos) == ',') {
                pos++;
                skipSpace();
            }
        }
        if (pos >= input.length()) {
            throw new IllegalArgumentException("Unterminated object");
        }
        pos++;
        node.text = input.substring(start, pos);
        return node;
    }

    private Node readArray() {
        int start = pos++;
        Node node = new Node(1, null);
        skipSpace();
        while (pos < input.length() && input.charAt(pos) != ']') {
            node.children.add(readValue());
            skipSpace();
            if (pos < input.length() && input.charAt(pos) == ',') {
                pos++;
                skipSpace();
            }
        }
        if (pos >= input.length()) {
            throw new IllegalArgumentException("Unterminated array");
        }
        pos++;
        node.text = input.substring(start, pos);
        return node;
    }
}
