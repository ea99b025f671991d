package ObroVo;

/**
 * One attribute of a parsed script element: its qualified name, split into prefix and local
 * name, and its value with the entities already decoded.
 */
public class ScriptAttribute {
    private final String name;
    private final String prefix;
    private final String localName;
    private final String value;

    public ScriptAttribute(String name, String value) {
        this.name = name;
        this.value = value;
        int colon = name.indexOf(':');
        this.prefix = colon > 0 ? name.substring(0, colon) : "";
        this.localName = colon > 0 ? name.substring(colon + 1) : name;
    }

    public String getName() {
        return this.name;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getLocalName() {
        return this.localName;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.name + "=\"" + this.value + "\"";
    }
}
