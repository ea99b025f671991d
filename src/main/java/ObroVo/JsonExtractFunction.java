/*
 * Implements a two-argument SQL function that pulls a value out of JSON text by a path and returns
 * it as a string. When the first argument is already a JsonNavigator, the path is normalized and
 * formatJson walks the document through the navigator's own selection. Otherwise the path is
 * converted once into slash-separated steps and cached. The text is then parsed with this object
 * as event handler, so the on* callbacks build a JsonNode tree under rootNode, and selectValues
 * walks that tree step by step. Parse state lives in instance fields that each evaluate call
 * resets, so calls on one instance must not overlap.
 */
package ObroVo;

import java.sql.Types;
import java.util.Hashtable;

public class JsonExtractFunction extends ScalarFunction implements JsonEventHandler {
    /**
     * Set only while one evaluate call runs, and cleared in finally blocks so the navigator is not
     * held after the call.
     */
    JsonNavigator navigator;
    String path;
    /**
     * Root of the tree built by onStartElement during parsing; it stays null when the parser sends
     * no start event, and evaluate turns that into a null result.
     */
    JsonNode rootNode;
    /**
     * Guards filling jsonPaths, so that two threads converting the same new path store it once;
     * lookups outside the lock rely on Hashtable's own synchronization.
     */
    private static final Object LOCK = new Object();
    // Paths already converted to the slash notation used for matching
    private static Hashtable<String, String> jsonPaths = new Hashtable<>();
    /**
     * Text of the last scalar seen by onCharacters, with surrounding quotes stripped and escapes
     * undone; onEndElement stores it into a node.
     */
    String currentName = null;
    /**
     * Records whether that scalar was written in double quotes, kept alongside currentName.
     */
    int quoteType = JsonNode.UNQUOTED;
    /**
     * Cursor into the tree being built: start events descend into new children and end events
     * climb back to the parent.
     */
    JsonNode currentNode = null;

    public JsonExtractFunction() {
        super("JSON_EXTRACT", Types.VARCHAR, 2, 2);
    }

    @Override
    public Object evaluate(SessionHolder session, Object[] args) throws Exception {
        validateArguments(args);
        navigator = null;
        String[] values = new String[args.length];
        // Only the first argument may be a navigator; every other argument, and a first argument
        // of any other type, is turned into a string, so values[0] stays null when a navigator is
        // passed.
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (i == 0 && (arg instanceof JsonNavigator)) {
                navigator = (JsonNavigator) arg;
            } else {
                values[i] = ValueFormatter.asString(arg, (String) null);
            }
        }
        // values has the same length as args, so this rejects calls with fewer than two arguments.
        if (values.length < 2) {
            throw ProtocolMessages.formatException("Function", ProtocolMessages.format("You must set at least two parameters."), new Object[0]);
        }
        String json = values[0];
        this.path = values[1];
        if (navigator != null) {
            String navigatorPath = this.path;
            // Paths already in $ or /json form are used as given, and others get a prefix matching
            // their separator. Example: "a.b" becomes "$.a.b" and ".a" becomes "$.a", while "a/b"
            // with no dot becomes "/Json/a/b". A path with neither separator is left unchanged.
            if (!navigatorPath.startsWith("$") && !navigatorPath.startsWith("/json")) {
                if (navigatorPath.indexOf(46) >= 0) {
                    StringBuilder stringBuilder = new StringBuilder("$");
                    if (navigatorPath.charAt(0) != '.') {
                        stringBuilder.append(".");
                    }
                    stringBuilder.append(navigatorPath);
                    navigatorPath = stringBuilder.toString();
                } else if (navigatorPath.indexOf(47) >= 0) {
                    StringBuilder stringBuilder2 = new StringBuilder("/Json");
                    if (navigatorPath.charAt(0) != '/') {
                        stringBuilder2.append('/');
                    }
                    stringBuilder2.append(navigatorPath);
                    navigatorPath = stringBuilder2.toString();
                }
            }
            try {
                return formatJson(navigator, navigatorPath);
            } catch (Exception e) {
                MetadataSource config = session.getConfig();
                if (config != null) {
                    ConnectionLogger listener = config.getConnection();
                    if (listener != null) {
                        listener.logFormatted(3, LogCategory.FUNCTION, "{0}: {1}", "JSON_EXTRACT", ExceptionUtil.getMessage(e));
                    }
                }
                return null;
            } finally {
                navigator = null;
            }
        }
        // With no navigator, a null JSON argument yields SQL null before any parsing.
        if (json == null) {
            return json;
        }
        // Double-checked: the outer test skips the lock for cached paths, and the inner one keeps
        // a second thread from converting a path the first has just stored.
        if (!jsonPaths.containsKey(this.path)) {
            synchronized (LOCK) {
                if (!jsonPaths.containsKey(this.path)) {
                    // Strips a leading "$", the first character of "x." (keeping its dot), or a
                    // "/json" prefix, and then one leading slash, so every form reaches the loop
                    // as bare steps.
                    String source = this.path.startsWith("$") ? this.path.substring(1) : this.path.startsWith("x.") ? this.path.substring(1) : this.path.startsWith("/json") ? this.path.substring(5) : this.path;
                    if (source.startsWith("/")) {
                        source = source.substring(1);
                    }
                    StringBuilder converted = new StringBuilder("/");
                    int inBrackets = 0;
                    StringBuilder bracketText = new StringBuilder();
                    char previous = '/';
                    // Walks the path one character at a time. Dots outside brackets become
                    // slashes, never two in a row, and text inside [] collects in bracketText.
                    // Quote marks inside brackets are skipped but still become previous. Example:
                    // "$.store.book[0].title" becomes "/store/book[0]/title", and "$['a b']"
                    // becomes "/a b".
                    for (int pos = 0; pos < source.length(); pos++) {
                        if (source.charAt(pos) == '.') {
                            if (inBrackets != 0) {
                                bracketText.append(".");
                            } else if (converted.charAt(converted.length() - 1) != '/') {
                                converted.append("/");
                            }
                        } else if (source.charAt(pos) == '[') {
                            inBrackets = 1;
                            bracketText.setLength(0);
                        } else if (inBrackets != 0 && source.charAt(pos) == '\'') {
                            // quotes inside brackets are dropped
                        } else {
                            if (source.charAt(pos) == ']') {
                                inBrackets = 0;
                                String bracketContent = bracketText.toString();
                                // A quote just before "]" means a quoted name such as ['key'],
                                // which becomes its own step.
                                if (previous == '\'') {
                                    if (converted.charAt(converted.length() - 1) != '/') {
                                        converted.append("/");
                                    }
                                    converted.append(bracketContent);
                                } else if (StringUtils.isNumeric(bracketContent) || bracketContent.startsWith("last()") || bracketContent.startsWith("@") || bracketContent.equals("*")) {
                                    converted.append("[").append(bracketText).append("]");
                                } else {
                                    converted.append(bracketContent);
                                }
                            } else if (inBrackets != 0) {
                                bracketText.append(source.charAt(pos));
                            } else {
                                converted.append(source.charAt(pos));
                            }
                        }
                        previous = source.charAt(pos);
                    }
                    // An empty or root-only path selects all children of the root.
                    if (converted.toString().equals("/")) {
                        converted.setLength(0);
                        converted.append("/*");
                    }
                    jsonPaths.put(this.path, converted.toString());
                }
            }
        }
        // Resets the tree cursors so that the callbacks start a new root for this document.
        this.rootNode = null;
        this.currentNode = null;
        navigator = new JsonNavigator(this);
        // The navigator builds no tree of its own; this object's callbacks build it. Bracket
        // events are switched on so that onStartElement sees "[" and "{".
        navigator.setBuildTree(false);
        navigator.config("CacheContent=False");
        navigator.config("FireEventsOnBrackets=True");
        navigator.parse(json);
        if (this.rootNode == null) {
            return null;
        }
        // The converted path is lowercased because onStartElement lowercases every element name,
        // so matching ignores case on both sides.
        String[] steps = StringUtils.split(jsonPaths.get(this.path).toLowerCase(), true, "/", true);
        String result;
        try {
            // An invalid index or selector raises ConnectorException2, which is reported as a null
            // result.
            result = selectValues(this.rootNode, steps, 0);
        } catch (ConnectorException2 e2) {
            return null;
        } finally {
            navigator = null;
        }
        if (result == null) {
            return null;
        }
        return result;
    }

    /**
     * Resolves steps[index] against the children of node and recurses for the remaining steps,
     * returning the match as text or null. Inside an array of objects, each element is searched
     * with the same step and the results are joined with commas. Elsewhere the first child whose
     * name matches, or any child for "*", is taken. Example: for {"a":[{"b":1},{"b":2}]} and steps
     * ["a","b"], "a" matches, its elements are searched for "b", and the result is "1,2".
     */
    private String selectValues(JsonNode node, String[] steps, int index) throws ConnectorException2 {
        if (steps == null || steps.length == 0 || index > steps.length) {
            return null;
        }
        String result;
        String childResult;
        String name = steps[index];
        String indexText = "";
        // A step such as "book[2]" splits into the name "book" and the index text "2"; a "[" with
        // no later "]" makes substring fail, which is reported as an invalid index.
        if (name.indexOf(91) >= 0) {
            try {
                indexText = name.substring(name.indexOf(91) + 1, name.indexOf(93)).toLowerCase().trim();
                if (indexText.startsWith("last()")) {
                    indexText = StringUtils.replace(indexText, " ", "");
                    // After spaces are removed, only "last()" or "last()-n" is accepted; for
                    // example "last() - 1" becomes "last()-1".
                    if (indexText.length() > 6 && indexText.charAt(6) != '-') {
                        throw new ConnectorException2("JSON_EXTRACT", "Invalid index value specified.");
                    }
                }
                name = name.substring(0, name.indexOf(91));
            } catch (Exception e) {
                throw new ConnectorException2("JSON_EXTRACT", "Invalid index value specified.");
            }
        }
        result = null;
        // At the first step, "*" on an array root or a bare index such as "[0]" selects among the
        // root's own children instead of looking for a named child.
        if (index == 0 && ((name.equals("*") && node.getType() == JsonNode.ARRAY) || (name.length() == 0 && indexText.length() > 0))) {
            JsonNode selected = selectIndex(node, indexText);
            if (steps.length == 1) {
                return nodeToString(selected);
            }
            childResult = selectValues(selected, steps, index + 1);
            if (childResult != null) {
                if (result != null) {
                    result = new StringBuilder(String.valueOf(result)).append(childResult).toString();
                } else {
                    result = childResult;
                }
            }
        } else {
            boolean found = false;
            int child = 0;
            // The loop ends at the first named match, but array-of-object children never set
            // found, so all of them are visited.
            while (!found && child < node.getChildren().size()) {
                if (node.getType() == JsonNode.ARRAY && node.getChildren().get(child).getType() == JsonNode.OBJECT) {
                    childResult = selectValues(node.getChildren().get(child), steps, index);
                    if (childResult != null) {
                        // A comma separates each non-empty partial result from the next one.
                        if (result != null && result.length() > 0) {
                            result = new StringBuilder(String.valueOf(result)).append(",").toString();
                        }
                        if (result != null) {
                            result = new StringBuilder(String.valueOf(result)).append(childResult).toString();
                        } else {
                            result = childResult;
                        }
                    }
                } else if (name.equals(node.getChildren().get(child).getName()) || name.equals("*")) {
                    found = true;
                    // The index applies to the matched child, so "book[0]" picks element 0 of the
                    // book array; on the last step that node is rendered and returned.
                    node = selectIndex(node.getChildren().get(child), indexText);
                    if (index == steps.length - 1) {
                        return nodeToString(node);
                    }
                    childResult = selectValues(node, steps, index + 1);
                    if (childResult != null) {
                        if (result != null) {
                            result = new StringBuilder(String.valueOf(result)).append(childResult).toString();
                        } else {
                            result = childResult;
                        }
                    }
                }
                child++;
            }
        }
        return result;
    }

    /**
     * Applies a bracket selector to node's children. Empty text or "*" keeps the node itself.
     * "last()" is the last child and "last()-n" counts back n from it, so with five children
     * "last()-1" is position 3. Anything else must parse as a zero-based integer. Parse failures
     * and positions outside 0..size-1 raise ConnectorException2.
     */
    private JsonNode selectIndex(JsonNode node, String indexText) throws ConnectorException2 {
        if (StringUtils.isEmpty(indexText) || indexText.equals("*")) {
            return node;
        }
        int position;
        if (indexText.startsWith("last()")) {
            position = (node.getChildren().size() - 1);
            if (indexText.length() > 6) {
                try {
                    // substring(7) skips "last()" and the minus sign that selectValues has already
                    // checked.
                    position -= StringUtils.parseInt(indexText.substring(7));
                } catch (Exception e) {
                    throw new ConnectorException2("JSON_EXTRACT", "Invalid index value specified.");
                }
            }
        } else {
            try {
                position = StringUtils.parseInt(indexText);
            } catch (Exception e2) {
                throw new ConnectorException2("JSON_EXTRACT", "Invalid index value specified.");
            }
        }
        if (position < 0 || position >= node.getChildren().size()) {
            throw new ConnectorException2("JSON_EXTRACT", "Invalid index value specified.");
        }
        return node.getChild(position);
    }

    /**
     * Renders a tree node as text. A scalar gives its value and an object gives writeJson output.
     * An array of scalars gives its values joined by commas, with no brackets, and any other array
     * gives writeJson output. An empty array yields the empty string, and a node of any other type
     * yields null. Example: an array holding 1, 2 and 3 becomes "1,2,3".
     */
    private String nodeToString(JsonNode node) throws ConnectorException2 {
        String text = null;
        StringBuilder stringBuilder;
        if (node.getType() == JsonNode.VALUE) {
            if (text == null) {
                text = "";
            }
            return new StringBuilder(String.valueOf(text)).append(node.getValue()).toString();
        } else if (node.getType() == JsonNode.OBJECT) {
            if (text == null) {
                text = "";
            }
            stringBuilder = new StringBuilder();
            node.writeJson("", stringBuilder, false);
            return new StringBuilder(String.valueOf(text)).append(stringBuilder.toString()).toString();
        } else if (node.getType() != JsonNode.ARRAY) {
            return null;
        } else {
            if (text == null) {
                text = "";
            }
            if (node.getChildren().size() > 0) {
                // Only the first child's type is checked, and it picks the form for the whole
                // array.
                if (node.getChild(0).getType() == JsonNode.VALUE) {
                    for (JsonNode item : node.getChildren()) {
                        if (text.length() > 0) {
                            text = new StringBuilder(String.valueOf(text)).append(",").toString();
                        }
                        text = new StringBuilder(String.valueOf(text)).append(item.getValue()).toString();
                    }
                } else {
                    stringBuilder = new StringBuilder();
                    node.writeJson("", stringBuilder, false);
                    text = new StringBuilder(String.valueOf(text)).append(stringBuilder.toString()).toString();
                }
            }
            return text;
        }
    }

    /**
     * Renders the node at location through the navigator's own selection, recursing into arrays
     * and objects. Arrays come out as "[a, b]" and objects as "{key: value}" with unquoted keys;
     * strings, numbers, booleans and nulls come out as the navigator's value text. A missing path
     * yields null, and any other node type raises ConnectorException2.
     */
    private String formatJson(JsonNavigator reader, String location) throws ConnectorException2 {
        if (!reader.hasPath(location)) {
            return null;
        }
        reader.select(location);
        int type = reader.getNodeType();
        StringBuilder stringBuilder;
        int first;
        int count;
        int index;
        if (type == JsonNavigator.ARRAY) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("[");
            first = 1;
            count = reader.getChildCount();
            for (index = 0; index < count; index++) {
                if (first != 0) {
                    first = 0;
                } else {
                    stringBuilder.append(", ");
                }
                // The recursive call moves the navigator's selection, so location is selected
                // again before each element.
                reader.select(location);
                stringBuilder.append(formatJson(reader, new StringBuilder(String.valueOf(location)).append("[").append(index).append("]").toString()));
            }
            stringBuilder.append("]");
            return stringBuilder.toString();
        } else if (type == JsonNavigator.STRING) {
            return reader.getValue();
        } else {
            if (type == JsonNavigator.OBJECT) {
                StringBuilder stringBuilder2;
                stringBuilder2 = new StringBuilder();
                stringBuilder2.append("{");
                first = 1;
                count = reader.getChildCount();
                for (index = 0; index < count; index++) {
                    if (first != 0) {
                        first = 0;
                    } else {
                        stringBuilder2.append(", ");
                    }
                    reader.select(location);
                    String key = reader.getChildName(index);
                    // The child path is the reselected node's path plus the key in ['key'] form,
                    // so keys containing dots or spaces still resolve.
                    stringBuilder2.append(key).append(": ").append(formatJson(reader, new StringBuilder(String.valueOf(reader.getPath())).append("['").append(key).append("']").toString()));
                }
                stringBuilder2.append("}");
                return stringBuilder2.toString();
            } else if (type == JsonNavigator.NUMBER || type == JsonNavigator.NULL || type == JsonNavigator.BOOLEAN) {
                return reader.getValue();
            } else {
                throw new ConnectorException2("JSON_EXTRACT", "Unsupported json type");
            }
        }
    }

    @Override
    public void onCharacters(String text) {
        // A scalar wrapped in double quotes is stored without them and marked QUOTED; anything
        // else is kept whole and marked UNQUOTED. The text is then unescaped and held until
        // onEndElement attaches it to a node.
        if (text.charAt(0) == '\"' && text.charAt(text.length() - 1) == '\"') {
            this.quoteType = JsonNode.QUOTED;
            text = text.substring(1, text.length() - 1);
        } else {
            this.quoteType = JsonNode.UNQUOTED;
        }
        this.currentName = StringUtils.unescape(text);
    }

    @Override
    public void onComment(String text) {
    }

    @Override
    public void onWhitespace(String text) {
    }

    @Override
    public void onError(int event, String text) {
    }

    @Override
    public void onStartElement(String token) {
        try {
            // The first start event creates the root, an object named "json". After that, "["
            // retypes the current node as an array, "{" inside an array adds an anonymous object
            // element and descends into it, and "{" elsewhere retypes the current node as an
            // object. Any other token is a member name that becomes a new lowercased child, and
            // the cursor moves into it. ConnectorException2 from these calls is ignored, leaving
            // the tree as built so far.
            if (this.currentNode == null) {
                this.rootNode = new JsonNode(JsonNode.OBJECT, "json", "");
                this.currentNode = this.rootNode;
            } else if (token.equals("[")) {
                this.currentNode.setType(JsonNode.ARRAY);
            } else if (token.equals("{")) {
                if (this.currentNode.getType() == JsonNode.ARRAY) {
                    JsonNode element = new JsonNode(JsonNode.OBJECT);
                    element.setParent(this.currentNode);
                    this.currentNode.addChild(element);
                    this.currentNode = element;
                } else {
                    this.currentNode.setType(JsonNode.OBJECT);
                }
            } else {
                JsonNode element = new JsonNode(JsonNode.VALUE, token.toLowerCase());
                element.setParent(this.currentNode);
                this.currentNode.addChild(element);
                this.currentNode = element;
            }
        } catch (ConnectorException2 e) {
        }
    }

    @Override
    public void onEndElement(String token) {
        try {
            // An empty token is a nameless scalar, such as an array element; it is added as a
            // child holding the pending text, and the cursor does not move.
            if (StringUtils.isEmpty(token)) {
                this.currentNode.addChild(new JsonNode(JsonNode.VALUE, "", this.currentName, this.quoteType));
            } else if (token.equals("}")) {
                // Closing an object that is an array element climbs back to the array; closing any
                // other object leaves the cursor where it is.
                if (this.currentNode.getParent() != null && this.currentNode.getParent().getType() == JsonNode.ARRAY) {
                    this.currentNode = this.currentNode.getParent();
                }
            } else if (!token.equals("}") && !token.equals("]")) {
                this.currentNode.setQuoteType(this.quoteType);
                this.currentNode.setValue(this.currentName);
                this.currentNode = this.currentNode.getParent();
            }
        } catch (ConnectorException2 e) {
        }
    }

    @Override
    public void onStartDocument() {
    }

    @Override
    public void onEndDocument() {
    }
}
