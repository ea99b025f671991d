package ObroVo;

/**
 * Reads a JSON document, reports it to a JsonEventHandler and keeps it as a tree of JsonNode
 * that can be walked by path.
 * Events: the root element "json", then for every object member its name as an element with the
 * value inside it, and the text of every primitive value (as written, quotes included, unless
 * StringProcessingOptions says otherwise). Array elements are elements named like their array;
 * with FireEventsOnBrackets the brackets of objects and arrays come as elements "{" "}" "[" "]"
 * instead, and a primitive array element only ends with an element of empty name.
 * Paths: "$" or "/json" is the root; members follow "." or "/" ("$.a.b", "/json/a/b", "$['a']"),
 * array elements are in brackets ("$.a[0]", counted from 0 unless setZeroBased(false)), and a
 * bracket after "/" takes an element of the node before it ("/json/a/[1]").
 * Settings (config "Name=Value"): FireEventsOnBrackets, CacheContent (keep the text after
 * parsing) and StringProcessingOptions (string event text: 1 without the quotes, 2 with escapes
 * resolved, 3 both).
 */
public class JsonNavigator {
    /** getNodeType values. */
    public static final int OBJECT = 0;
    public static final int ARRAY = 1;
    public static final int STRING = 2;
    public static final int NUMBER = 3;
    public static final int BOOLEAN = 4;
    public static final int NULL = 5;

    private JsonEventHandler handler;
    private boolean buildTree = true;
    private boolean zeroBased = true;
    private boolean fireEventsOnBrackets;
    private boolean cacheContent = true;
    private int stringProcessing;

    private String input;
    private int pos;
    private JsonNode root;
    private JsonNode current;
    private String path;

    public JsonNavigator() {
        this(null);
    }

    public JsonNavigator(JsonEventHandler handler) {
        this.handler = handler;
    }

    /**
     * The handler that the next parse reports to.
     */
    public void setListener(JsonEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Forgets the text and the document read, keeping the settings.
     */
    public void reset() {
        this.input = null;
        this.root = null;
        this.current = null;
        this.path = null;
    }

    /**
     * Applies a "Name=Value" setting; names are compared without case.
     */
    public void config(String setting) throws ConnectorException2 {
        int eq = setting == null ? -1 : setting.indexOf('=');
        if (eq <= 0) {
            throw new ConnectorException2("JSON", "Invalid setting [" + setting + "].");
        }
        String name = setting.substring(0, eq).trim();
        String value = setting.substring(eq + 1).trim();
        if (name.equalsIgnoreCase("FireEventsOnBrackets")) {
            this.fireEventsOnBrackets = StringUtils.toBoolean(value, false);
        } else if (name.equalsIgnoreCase("CacheContent")) {
            this.cacheContent = StringUtils.toBoolean(value, true);
        } else if (name.equalsIgnoreCase("StringProcessingOptions")) {
            this.stringProcessing = StringUtils.toInt(value, 0);
        } else {
            throw new ConnectorException2("JSON", "Unknown setting [" + name + "].");
        }
    }

    /**
     * Whether parse keeps the tree for walking by path; events are sent either way.
     */
    public void setBuildTree(boolean buildTree) {
        this.buildTree = buildTree;
    }

    public void setZeroBased(boolean zeroBased) {
        this.zeroBased = zeroBased;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void parse(String text) throws ConnectorException2 {
        setInput(text);
        parse();
    }

    /**
     * Reads the text given with setInput.
     */
    public void parse() throws ConnectorException2 {
        if (this.input == null) {
            throw new ConnectorException2("JSON", "No JSON text to parse.");
        }
        this.pos = 0;
        this.root = null;
        this.current = null;
        this.path = null;
        if (handler != null) {
            handler.onStartDocument();
            handler.onStartElement("json");
        }
        skipBlanks();
        JsonNode top = readValue("json");
        skipBlanks();
        if (pos < input.length()) {
            throw error("Unexpected text after the end of the document");
        }
        if (handler != null) {
            handler.onEndElement("json");
            handler.onEndDocument();
        }
        if (buildTree) {
            this.root = top;
            this.current = top;
            this.path = "$";
        }
        if (!cacheContent) {
            this.input = null;
        }
    }

    public boolean hasPath(String path) throws ConnectorException2 {
        return find(path) != null;
    }

    /**
     * Moves to the node of the path and returns it; null (and no current node) when the
     * document has no such node.
     */
    public JsonNode select(String path) throws ConnectorException2 {
        this.current = find(path);
        this.path = path;
        return this.current;
    }

    public String getPath() {
        return path;
    }

    /**
     * The kind of the current node: OBJECT, ARRAY, STRING, NUMBER, BOOLEAN or NULL; -1 without one.
     */
    public int getNodeType() {
        if (current == null) {
            return -1;
        }
        if (current.getType() == JsonNode.OBJECT) {
            return OBJECT;
        }
        if (current.getType() == JsonNode.ARRAY) {
            return ARRAY;
        }
        if (current.getQuoteType() == JsonNode.QUOTED) {
            return STRING;
        }
        String v = current.getValue();
        if ("true".equals(v) || "false".equals(v)) {
            return BOOLEAN;
        }
        return "null".equals(v) ? NULL : NUMBER;
    }

    public int getChildCount() {
        return current == null ? 0 : current.getChildCount();
    }

    public String getChildName(int index) {
        return current.getChild(index).getName();
    }

    /**
     * The text of the current value (strings without quotes); objects and arrays as JSON text.
     */
    public String getValue() {
        if (current == null) {
            return null;
        }
        if (current.getType() == JsonNode.VALUE) {
            return current.getValue();
        }
        StringBuilder sb = new StringBuilder();
        current.writeJson("", sb, false);
        return sb.toString();
    }

    private JsonNode find(String path) throws ConnectorException2 {
        if (root == null) {
            throw new ConnectorException2("JSON", "No JSON document has been parsed.");
        }
        String p = path == null ? "" : path.trim();
        if (p.startsWith("$")) {
            p = p.substring(1);
        } else if (p.regionMatches(true, 0, "/json", 0, 5) && (p.length() == 5 || "/.[".indexOf(p.charAt(5)) >= 0)) {
            p = p.substring(5);
        }
        JsonNode node = root;
        int i = 0;
        while (node != null && i < p.length()) {
            char c = p.charAt(i);
            if (c == '.' || c == '/') {
                i++;
            } else if (c == '[') {
                int close = p.indexOf(']', i);
                if (close < 0) {
                    throw new ConnectorException2("JSON", "Invalid path [" + path + "].");
                }
                String inner = p.substring(i + 1, close).trim();
                i = close + 1;
                if (inner.length() > 1 && (inner.charAt(0) == '\'' || inner.charAt(0) == '"')) {
                    node = member(node, inner.substring(1, inner.length() - 1));
                } else {
                    node = element(node, inner, path);
                }
            } else {
                int end = i;
                while (end < p.length() && "./[".indexOf(p.charAt(end)) < 0) {
                    end++;
                }
                node = member(node, p.substring(i, end));
                i = end;
            }
        }
        return node;
    }

    private static JsonNode member(JsonNode node, String name) {
        if (node.getType() != JsonNode.OBJECT) {
            return null;
        }
        JsonNode match = null;
        for (JsonNode child : node.getChildren()) {
            if (child.getName().equals(name)) {
                return child;
            }
            if (match == null && child.getName().equalsIgnoreCase(name)) {
                match = child;
            }
        }
        return match;
    }

    private JsonNode element(JsonNode node, String index, String path) throws ConnectorException2 {
        int n;
        try {
            n = Integer.parseInt(index) - (zeroBased ? 0 : 1);
        } catch (NumberFormatException e) {
            throw new ConnectorException2("JSON", "Invalid index [" + index + "] in the path [" + path + "].");
        }
        if (node.getType() == JsonNode.VALUE || n < 0 || n >= node.getChildCount()) {
            return null;
        }
        return node.getChild(n);
    }

    // ---- reading ----

    private JsonNode readValue(String name) throws ConnectorException2 {
        if (pos >= input.length()) {
            throw error("Unexpected end of the document");
        }
        char c = input.charAt(pos);
        if (c == '{') {
            return readObject(name);
        }
        if (c == '[') {
            return readArray(name);
        }
        int start = pos;
        JsonNode node;
        if (c == '"') {
            String raw = readStringToken();
            node = new JsonNode(JsonNode.VALUE, name, StringUtils.unescape(raw.substring(1, raw.length() - 1)), JsonNode.QUOTED);
            characters(raw);
        } else {
            while (pos < input.length() && ",]} \t\r\n".indexOf(input.charAt(pos)) < 0) {
                pos++;
            }
            String literal = input.substring(start, pos);
            if (!isLiteral(literal)) {
                pos = start;
                throw error("Invalid value [" + literal + "]");
            }
            node = new JsonNode(JsonNode.VALUE, name, literal, JsonNode.UNQUOTED);
            characters(literal);
        }
        return node;
    }

    private JsonNode readObject(String name) throws ConnectorException2 {
        JsonNode node = new JsonNode(JsonNode.OBJECT, name);
        bracket(true, "{");
        pos++;
        skipBlanks();
        if (peek() == '}') {
            pos++;
        } else {
            while (true) {
                skipBlanks();
                if (peek() != '"') {
                    throw error("A member name was expected");
                }
                String raw = readStringToken();
                String member = StringUtils.unescape(raw.substring(1, raw.length() - 1));
                skipBlanks();
                if (peek() != ':') {
                    throw error("':' was expected");
                }
                pos++;
                skipBlanks();
                if (handler != null) {
                    handler.onStartElement(member);
                }
                node.addChild(readValue(member));
                if (handler != null) {
                    handler.onEndElement(member);
                }
                skipBlanks();
                char c = peek();
                pos++;
                if (c == '}') {
                    break;
                }
                if (c != ',') {
                    pos--;
                    throw error("',' or '}' was expected");
                }
            }
        }
        bracket(false, "}");
        return node;
    }

    private JsonNode readArray(String name) throws ConnectorException2 {
        JsonNode node = new JsonNode(JsonNode.ARRAY, name);
        bracket(true, "[");
        pos++;
        skipBlanks();
        if (peek() == ']') {
            pos++;
        } else {
            while (true) {
                skipBlanks();
                if (handler != null && !fireEventsOnBrackets) {
                    handler.onStartElement(name);
                }
                JsonNode element = readValue("");
                node.addChild(element);
                if (handler != null && !fireEventsOnBrackets) {
                    handler.onEndElement(name);
                } else if (handler != null && element.getType() == JsonNode.VALUE) {
                    handler.onEndElement("");
                }
                skipBlanks();
                char c = peek();
                pos++;
                if (c == ']') {
                    break;
                }
                if (c != ',') {
                    pos--;
                    throw error("',' or ']' was expected");
                }
            }
        }
        bracket(false, "]");
        return node;
    }

    private String readStringToken() throws ConnectorException2 {
        int start = pos++;
        while (pos < input.length()) {
            char c = input.charAt(pos++);
            if (c == '\\') {
                pos++;
            } else if (c == '"') {
                return input.substring(start, pos);
            }
        }
        pos = start;
        throw error("Unterminated string");
    }

    private static boolean isLiteral(String text) {
        if (text.equals("true") || text.equals("false") || text.equals("null")) {
            return true;
        }
        try {
            Double.parseDouble(text);
            return text.length() > 0 && (Character.isDigit(text.charAt(0)) || text.charAt(0) == '-');
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void characters(String raw) {
        if (handler == null) {
            return;
        }
        String text = raw;
        if (raw.startsWith("\"") && raw.length() >= 2) {
            if ((stringProcessing & 1) != 0) {
                text = text.substring(1, text.length() - 1);
            }
            if ((stringProcessing & 2) != 0) {
                text = StringUtils.unescape(text);
            }
        }
        handler.onCharacters(text);
    }

    private void bracket(boolean start, String token) {
        if (handler != null && fireEventsOnBrackets) {
            if (start) {
                handler.onStartElement(token);
            } else {
                handler.onEndElement(token);
            }
        }
    }

    private char peek() throws ConnectorException2 {
        if (pos >= input.length()) {
            throw error("Unexpected end of the document");
        }
        return input.charAt(pos);
    }

    private void skipBlanks() {
        while (pos < input.length() && Character.isWhitespace(input.charAt(pos))) {
            pos++;
        }
    }

    private ConnectorException2 error(String message) {
        String text = message + " at position " + (pos + 1) + ".";
        if (handler != null) {
            handler.onError(1, text);
        }
        return new ConnectorException2("JSON", text);
    }
}
