package ObroVo;

/**
 * Base of the components that hold a text content and transform text: it keeps the content,
 * the transform options ("type,option,option") and the result of the last transform, resolves
 * transform type names and takes settings by name. The value listener (the component itself
 * when it registers so) is what the Value setting reads and writes.
 */
class TransformComponentBase {
    protected final Object owner;
    protected final Object context;
    protected TextBuffer transformOptions = new TextBuffer();
    protected TextBuffer transformResult = new TextBuffer();
    private final StringBuilder content = new StringBuilder();
    private ValueListener valueListener = null;

    protected TransformComponentBase(Object owner, Object context) {
        this.owner = owner;
        this.context = context;
    }

    /** Drops the content, the transform options and result and the value listener. */
    public void reset() {
        this.content.setLength(0);
        this.transformOptions.clear();
        this.transformResult.clear();
        this.valueListener = null;
    }

    public void setContent(String text) {
        this.content.setLength(0);
        appendContent(text);
    }

    public String getContent() {
        return this.content.toString();
    }

    public void appendContent(String text) {
        if (text != null) {
            this.content.append(text);
        }
    }

    public void setValueListener(ValueListener listener) {
        this.valueListener = listener;
    }

    protected static int textLength(String text) {
        return text == null ? 0 : text.length();
    }

    protected static int indexOf(String text, String part, int from) {
        return text == null ? -1 : text.indexOf(part, from);
    }

    /** Splits the text at the delimiter characters into the list (cleared first), trimming each piece. */
    protected static void split(String text, String delimiters, StringList into) {
        into.clear();
        Tokenizer tokens = new Tokenizer(text, delimiters, false);
        while (tokens.hasMoreTokens()) {
            into.add(tokens.nextToken().trim());
        }
    }

    /** The transform type for a name or number: XML (0), TEXT (1) or ESCAPE (2). */
    protected void resolveTransform(String type, TextBuffer result) throws AsnException {
        String t = type == null ? "" : type.trim().toUpperCase();
        if (t.equals("0") || t.equals("XML") || t.equals("MARKUP")) {
            result.set(TransformBuilder.XML);
        } else if (t.equals("1") || t.equals("TEXT") || t.equals("PLAIN")) {
            result.set(TransformBuilder.TEXT);
        } else if (t.equals("2") || t.equals("ESCAPE") || t.equals("ESCAPED")) {
            result.set(TransformBuilder.ESCAPE);
        } else {
            throw new AsnException(602, "Unknown transform type: " + type + ".");
        }
    }

    /** Takes a "Name=Value" setting or, with a name alone, gives its value. */
    public String config(String setting) throws AsnException {
        return handleProperty(new ConfigProperty(setting));
    }

    protected String handleProperty(ConfigProperty p) throws AsnException {
        if (p.isNamed("Value")) {
            if (this.valueListener == null) {
                throw new AsnException(603, "No value listener is set.");
            }
            if (p.isGet()) {
                return this.valueListener.getValue();
            }
            this.valueListener.setValue(p.getRawValue());
            return "";
        }
        if (p.isNamed("TransformResult") && p.isGet()) {
            return this.transformResult.get();
        }
        throw new AsnException(101, "Unknown configuration setting: " + p.getName() + ".");
    }
}
