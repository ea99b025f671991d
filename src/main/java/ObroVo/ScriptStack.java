package ObroVo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The items of a running script, in nested scopes: the items the caller gives (_input,
 * _connection, ...), the script's own items (global, the default item "_") and, for the body of
 * an rsb:call, the output item of each row. It also holds the objects the operations take
 * (connection, query, parameters ...), the method that selects the rsb:script blocks to run, and
 * where rsb:push sends its rows.
 * attach() gives a parsed element the object that runs it.
 */
public class ScriptStack {
    public static final String DEFAULT_ITEM = "_";

    private final Vector<Hashtable<String, ConnectionProperties2>> scopes = new Vector<Hashtable<String, ConnectionProperties2>>();
    private final Hashtable<String, Object> attributes = new Hashtable<String, Object>();
    private final String method;
    private final ResponseCollector output;
    private final StringBuilder text = new StringBuilder();
    private final OperationRunner runner;
    private boolean stopped = false;

    public ScriptStack(OperationRunner runner, String method, ResponseCollector output) {
        this.runner = runner;
        this.method = method;
        this.output = output;
        this.scopes.add(new Hashtable<String, ConnectionProperties2>());
    }

    /**
     * Gives a parsed element the object that runs it: RootElement for the document and the
     * rsb:script blocks, TextNode for rsb:print, AttributeCondition for rsb:check and rsb:exists.
     * The other keywords run in RootElement; markup that is no keyword runs its children.
     */
    public static void attach(ScriptElement element) throws ConnectorException2 {
        if (element.handle != null) {
            return;
        }
        if (!XmlRules.DEFAULT.isRestricted(element.name)) {
            return;
        }
        String keyword = element.localName.toLowerCase();
        if (keyword.equals("script")) {
            element.handle = new RootElement(element, null);
        } else if (keyword.equals("print")) {
            element.handle = new TextNode(element);
        } else if (keyword.equals("check") || AttributeCondition.existsKeywords.contains(element.name)
                || AttributeCondition.existsKeywords.contains(keyword)) {
            element.handle = new AttributeCondition(element);
        } else if (!keyword.equals("info") && !keyword.equals("set") && !keyword.equals("call")
                && !keyword.equals("push")) {
            throw new ScriptException("rsb:parse", "Unknown keyword " + element.name + ".", element);
        }
    }

    public String getMethod() {
        return this.method;
    }

    public OperationRunner getRunner() {
        return this.runner;
    }

    public void setAttribute(String name, Object value) {
        if (value == null) {
            this.attributes.remove(name.toLowerCase());
        } else {
            this.attributes.put(name.toLowerCase(), value);
        }
    }

    public Object getAttribute(String name) {
        return this.attributes.get(name.toLowerCase());
    }

    public Hashtable<String, Object> getAttributes() {
        return this.attributes;
    }

    /** Opens a scope for the items of a block; its items go when the block ends. */
    public void openScope() {
        this.scopes.add(new Hashtable<String, ConnectionProperties2>());
    }

    public void closeScope() {
        if (this.scopes.size() > 1) {
            this.scopes.remove(this.scopes.size() - 1);
        }
    }

    /** Sets an item in the innermost scope. */
    public void setItem(String name, ConnectionProperties2 item) {
        this.scopes.lastElement().put(name.toLowerCase(), item);
    }

    /** The item of that name from the innermost scope that has it; created in the outermost scope when asked. */
    public ConnectionProperties2 getItem(String name, boolean create) {
        String key = name.toLowerCase();
        for (int i = this.scopes.size() - 1; i >= 0; i--) {
            ConnectionProperties2 item = this.scopes.get(i).get(key);
            if (item != null) {
                return item;
            }
        }
        if (!create) {
            return null;
        }
        ConnectionProperties2 item = new ConnectionProperties2();
        this.scopes.firstElement().put(key, item);
        return item;
    }

    /** The value of "item.attribute", or of "attribute" in the default item; null when there is none. */
    public String getValue(String reference) {
        String[] parts = splitReference(reference);
        ConnectionProperties2 item = getItem(parts[0], false);
        return item == null ? null : item.getProperty(parts[1]);
    }

    public void setValue(String reference, String value) {
        String[] parts = splitReference(reference);
        getItem(parts[0], true).set(parts[1], value);
    }

    /** Splits "item.attribute" at its first dot; a name without a dot belongs to the default item. */
    public static String[] splitReference(String reference) {
        String ref = reference.trim();
        int dot = ref.indexOf('.');
        if (dot <= 0) {
            return new String[] { DEFAULT_ITEM, ref };
        }
        return new String[] { ref.substring(0, dot), ref.substring(dot + 1) };
    }

    /**
     * The text with every [reference | formatter() ...] replaced by its value; "\[" stands for
     * '['. A reference to a missing attribute gives the empty text.
     */
    public String evaluate(String template, ScriptElement element) throws ConnectorException2 {
        if (template == null || template.indexOf('[') < 0) {
            return template;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < template.length()) {
            char c = template.charAt(i);
            if (c == '\\' && i + 1 < template.length() && template.charAt(i + 1) == '[') {
                sb.append('[');
                i += 2;
                continue;
            }
            if (c != '[') {
                sb.append(c);
                i++;
                continue;
            }
            int close = template.indexOf(']', i + 1);
            if (close < 0) {
                throw new ScriptException("rsb:evaluation", "The expression '" + template.substring(i) + "' is not closed.", element);
            }
            String[] parts = template.substring(i + 1, close).split("\\|");
            String value = getValue(parts[0]);
            for (int p = 1; p < parts.length; p++) {
                value = format(parts[p].trim(), value, element);
            }
            sb.append(value == null ? "" : value);
            i = close + 1;
        }
        return sb.toString();
    }

    private static String format(String formatter, String value, ScriptElement element) throws ConnectorException2 {
        int paren = formatter.indexOf('(');
        String name = (paren < 0 ? formatter : formatter.substring(0, paren)).trim().toLowerCase();
        if (name.equals("tolower")) {
            return value == null ? null : value.toLowerCase();
        }
        throw new ScriptException("rsb:evaluation", "Unknown formatter " + name + ".", element);
    }

    /** Sends a row to the script's output. */
    public void emit(ConnectionProperties2 row) throws ConnectorException2 {
        if (this.output != null && row != null) {
            this.output.collect(row);
        }
    }

    public void appendText(String value) {
        this.text.append(value);
    }

    /** The text the script printed. */
    public String getText() {
        return this.text.toString();
    }

    /** Asks the enclosing block to stop after the running element. */
    public void stop() {
        this.stopped = true;
    }

    /** True once when a stop was asked; the block that sees it stops. */
    public boolean takeStop() {
        boolean value = this.stopped;
        this.stopped = false;
        return value;
    }
}
