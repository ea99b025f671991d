package ObroVo;

/**
 * A reference from a script keyword to an attribute of an item ("item.attribute", or
 * "attribute" of the default item), or to a whole item by its name.
 */
class AttributeReference {
    private final String text;
    private final String itemName;
    private final String attributeName;

    public AttributeReference(String reference, ScriptElement element) throws ScriptException {
        if (reference == null || reference.trim().length() == 0) {
            throw new ScriptException(element.name, "An empty reference was given.", element);
        }
        this.text = reference.trim();
        String[] parts = ScriptStack.splitReference(this.text);
        this.itemName = parts[0];
        this.attributeName = parts[1];
    }

    /** The item that the whole reference names, or null. */
    public ConnectionProperties2 resolveItem(ScriptStack stack) {
        return stack.getItem(this.text, false);
    }

    /** The value of the attribute, or null. */
    public String resolve(ScriptStack stack) {
        ConnectionProperties2 item = stack.getItem(this.itemName, false);
        return item == null ? null : item.getProperty(this.attributeName);
    }
}
